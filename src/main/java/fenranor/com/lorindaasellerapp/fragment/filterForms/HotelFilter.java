/*
 * Shows a bottom sheet with a date picker and, when apply is pressed, sends the picked date to the
 * host activity as a day/month/year string. onAttach requires the host to implement the nested
 * FilterInterface, onCreateView wires the button and finds the picker, and getFilterParams formats
 * the date and calls the host. onDetach drops the reference again.
 */
package fenranor.com.lorindaasellerapp.fragment.filterForms;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import fenranor.com.lorindaasellerapp.R;

public class HotelFilter extends BottomSheetDialogFragment {
    private static final String TAG = MobileFilter.class.getSimpleName();
    private ProgressDialog pDialog;
    FilterInterface mCallback;
    private Button jbApplyFilter;
    private DatePicker jdp_hotel;


    public interface FilterInterface {
        public void sendFilterParams(String brand, String modal, String condition);
    }

    public HotelFilter() {
        // Required empty public constructor
    }

    public static HotelFilter newInstance(String param1, String param2) {
        HotelFilter fragment = new HotelFilter();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_filter_hotel, container, false);
        jbApplyFilter = view.findViewById(R.id.bApplyFilter);
        jbApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFilterParams();
            }
        });

        pDialog = new ProgressDialog(getActivity());
        jdp_hotel = view.findViewById(R.id.dp_hotel);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement this class's own nested interface; an interface of the same
        // shape from another filter sheet does not pass this check.
        if(context instanceof HotelFilter.FilterInterface){
            mCallback = (HotelFilter.FilterInterface)context;
        }else{
            throw new RuntimeException(context.toString()
                    + " must implement OnGreenFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    private void getFilterParams()
    {
        // DatePicker months run from 0 to 11, so one is added to get the calendar month.
        int month= jdp_hotel.getMonth()+1;
        // The parts are joined without zero padding: day 5 with month index 2 gives "5/3/"
        // followed by the year.
        String date = jdp_hotel.getDayOfMonth()+"/"+month+"/"+ jdp_hotel.getYear();
        // No selection check is needed because a date picker always holds a date; the date fills
        // the first slot and the other two get empty strings.
        mCallback.sendFilterParams(date, "", "");
    }



}
