/*
 * Shows the seller's chat list. onCreateView builds a RecyclerView whose adapter wraps the
 * fragment's own chatList, then calls fetchChatList to ask the server for the chats of the company
 * id held by PrefManager. The Volley response clears and refills that same list and then notifies
 * the adapter, so the fragment and the adapter share one list instance for the life of the view.
 * Each JSON object becomes an immutable Chat, and the nested adapter binds it to the four
 * TextViews of a chat_list_row.
 */
package fenranor.com.lorindaasellerapp.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.List;

import fenranor.com.lorindaasellerapp.R;
import fenranor.com.lorindaasellerapp.app.MyApplication;
import fenranor.com.lorindaasellerapp.helper.PrefManager;
import fenranor.com.lorindaasellerapp.helper.UrlEndPoints;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home tab 3: the seller's conversations with buyers, one row per chat (buyer, requirement, last
 * message and when it was sent).
 */
public class MessagesFragment extends Fragment {

    private PrefManager prefManager;
    /**
     * Held by mAdapter by reference. After the adapter is built it is only cleared and refilled,
     * never replaced, so every reload shows up in the adapter.
     */
    private List<Chat> chatList;
    private ChatListAdapter mAdapter;

    public MessagesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_messages, container, false);
        RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
        // The list must exist before the adapter is created, because the adapter keeps this exact
        // reference rather than a copy.
        chatList = new ArrayList<>();
        prefManager = new PrefManager(getActivity());
        mAdapter = new ChatListAdapter(chatList);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // The request starts after the adapter is attached, so the list stays empty and shows no
        // rows until the response arrives.
        fetchChatList();
        return v;
    }

    private void fetchChatList() {
        // The company id is sent as the sid query parameter. For example, a company id of 17 gives
        // "...?sid=17".
        String url = UrlEndPoints.URL_FETCH_CHAT_LIST + "?sid=" + prefManager.getCompanyId();
        Log.d("URL :", url);
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonarray) {
                Log.d("Messages : ", jsonarray.toString());
                // Clearing first means a repeated response replaces the rows instead of appending
                // duplicates.
                chatList.clear();
                for (int i = 0; i < jsonarray.length(); i++) {
                    // The try sits inside the loop, so an entry missing any of the four keys
                    // throws, is logged and skipped, and the other entries still load.
                    try {
                        JSONObject obj = jsonarray.getJSONObject(i);
                        chatList.add(new Chat(obj.getString("buyer_name"), obj.getString("req_name"),
                                obj.getString("msg"), obj.getString("sent_on")));
                    } catch (JSONException e) {
                        Log.e("Messages : ", "Json parsing error: " + e.getMessage());
                    }
                }
                // A single full refresh runs after the whole batch, so rows are rebound all at
                // once rather than animated one by one.
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list keeps what it showed before, and the user sees no message.
                Log.e("Messages : ", "Error: " + error.getMessage());
            }
        });
        // The queue lives in the application singleton. Volley delivers both callbacks on the main
        // thread, which is why they change the list and the adapter directly.
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * A value holder whose fields are final and set once in the constructor.
     */
    private static class Chat {
        final String buyerName, reqName, msg, sentOn;

        Chat(String buyerName, String reqName, String msg, String sentOn) {
            this.buyerName = buyerName;
            this.reqName = reqName;
            this.msg = msg;
            this.sentOn = sentOn;
        }
    }

    /**
     * Reads the list it was given without copying it, so the item count and positions follow
     * changes to that list once notifyDataSetChanged is called.
     */
    private static class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolder> {
        private final List<Chat> chats;

        ChatListAdapter(List<Chat> chats) {
            this.chats = chats;
        }

        /**
         * Looks up the four TextViews once per inflated row; they are reused each time the row is
         * rebound to another position.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView buyerName, reqName, msg, sentOn;

            ViewHolder(View view) {
                super(view);
                buyerName = view.findViewById(R.id.tv_buyer_name);
                reqName = view.findViewById(R.id.tv_req_name);
                msg = view.findViewById(R.id.tv_msg);
                sentOn = view.findViewById(R.id.tv_sent_on);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_row, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The position is always below getItemCount, so get never goes out of range for the
            // current list.
            Chat chat = chats.get(position);
            holder.buyerName.setText(chat.buyerName);
            holder.reqName.setText(chat.reqName);
            holder.msg.setText(chat.msg);
            holder.sentOn.setText(chat.sentOn);
        }

        @Override
        public int getItemCount() {
            return chats.size();
        }
    }
}
