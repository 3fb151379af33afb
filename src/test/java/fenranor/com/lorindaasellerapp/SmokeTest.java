package fenranor.com.lorindaasellerapp;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

import fenranor.com.lorindaasellerapp.activity.HomeActivity;

public class SmokeTest extends AppTestBase {
    @Test
    public void signsIn() {
        HomeActivity home = signIn();
        assertEquals("Demo Mobiles", ((TextView) home.findViewById(R.id.name)).getText().toString());
    }
}
