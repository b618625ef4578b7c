package cn.ixbenix.instrument.blue.operator;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J16: the application comes up from the manifest and the help screen shows its raw help text. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest {

    @Test
    public void helpScreenShowsHelpText() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof HARTLinkApplication);
        actHelp help = Robolectric.setupActivity(actHelp.class);
        String text = ((TextView) help.findViewById(R.id.actHelp_tv_show)).getText().toString();
        assertTrue(text, text.startsWith("Help\n1. Switch on the HART box"));
    }
}
