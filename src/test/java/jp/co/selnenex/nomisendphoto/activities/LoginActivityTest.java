package jp.co.selnenex.nomisendphoto.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import jp.co.selnenex.nomisendphoto.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void startsAtTheSignInFormWhenNothingIsSaved() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        assertEquals("", ((EditText) activity.findViewById(R.id.ActivityLogin_Text_Email)).getText().toString());
        assertEquals(activity.getString(R.string.btn_txt_sign_in), ((Button) activity.findViewById(R.id.ActivityLogin_Button_Login)).getText().toString());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
