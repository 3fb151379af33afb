/*
 * Shows an unlock screen whose button only displays an "Incorrect Code! Please Try Again." toast;
 * the listener reads no input and never leaves the screen.
 */
package fenranor.com.lorindaasellerapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import fenranor.com.lorindaasellerapp.R;

public class AppUnlockActivity extends AppCompatActivity {

    private Button jbUnlockButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_unlock);

        jbUnlockButton = findViewById(R.id.unlockAppButton);

        // Every press shows the same long toast, whatever was entered.
        jbUnlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Incorrect Code! Please Try Again.", Toast.LENGTH_LONG).show();
            }
        });
    }
}
