package hartbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import cn.ixbenix.instrument.bluetoothcommon.IdRes;
import cn.ixbenix.instrument.hart.ContentListEditActivity;
import cn.ixbenix.instrument.hart.ContentTextEditActivity;
import cn.ixbenix.instrument.hart.MainMenuActivity;
import cn.ixbenix.instrument.hart.ViewIds;
import cn.ixbenix.instrument.hart.adapter.SettingItem;

/** Drives the main menu's tabs and the editors their rows open, the way a user does. */
public final class Tabs
{
    public static MainMenuActivity menu;

    /** Connects to the stand-in box and shows the given tab (0 = first) once tab 1 has read the device. */
    public static MainMenuActivity open(int tab)
    {
        menu = Screens.connect();
        return show(tab);
    }

    /** Closes the main menu with "confirm close", which reconnects, and shows the tab of the new one as {@link #open}. */
    public static MainMenuActivity reconnect(int tab)
    {
        shadowOf(menu).clickMenuItem(ViewIds.menu_confirm_close);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle(100);
        Screens.returnResult(Screens.launcher, menu, 6);
        BoxLink.box.received.clear();
        menu = Screens.opened(Screens.launcher.get(), MainMenuActivity.class, 20000);
        return show(tab);
    }

    private static MainMenuActivity show(int tab)
    {
        // The loading dialog's dots animate without end; their frames then follow the clock.
        ShadowChoreographer.setPaused(true);
        until(() -> BoxLink.box.received.contains(13), 20000);
        ((TabHost) menu.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        return menu;
    }

    /** Lets time pass until the condition holds. */
    public static void until(BooleanSupplier done, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; the main menu shows:\n" + Screens.texts(menu));
            }
            Screens.settle(50);
        }
    }

    /** Waits until the main menu shows all the texts. */
    public static void shows(String... texts)
    {
        until(() -> Arrays.stream(texts).allMatch(Screens.texts(menu)::contains), 15000);
    }

    /**
     * Taps the row of a tab (its string id) or of a list editor (its text) and opens the screen that starts;
     * the tapping screen pauses meanwhile and the user takes a moment before acting.
     */
    public static <T extends Activity> T tap(Activity from, Object row, Class<T> type)
    {
        ListView list = (ListView) from.findViewById(ViewIds.listViewId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SettingItem ? row.equals(((SettingItem) item).getId()) : row.equals(((String[]) item)[0])) {
                shadowOf(list).performItemClick(i);
                break;
            }
        }
        if (type == null) {
            return null;
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        T opened = Screens.opened(from, type, 5000);
        Screens.settle(300);
        return opened;
    }

    /**
     * Taps the tab row, which opens a list editor, and picks the texts in it and in the list editors its saves
     * open one after another; returns the screens of the chain, the main menu first.
     */
    public static List<Activity> choose(int row, String... picks)
    {
        List<Activity> chain = new ArrayList<Activity>(Arrays.asList(menu, tap(menu, row, ContentListEditActivity.class)));
        for (int i = 0; i < picks.length; i++) {
            if (i > 0) {
                next(chain, ContentListEditActivity.class);
            }
            tap(chain.get(chain.size() - 1), picks[i], null);
        }
        return chain;
    }

    /** Saves the last screen of the chain, which opens the next one, and returns that one. */
    public static <T extends Activity> T next(List<Activity> chain, Class<T> type)
    {
        save(chain.get(chain.size() - 1));
        T opened = Screens.opened(chain.get(chain.size() - 1), type, 5000);
        chain.add(opened);
        return opened;
    }

    /** Saves the last screen of the chain and hands each result back down to the main menu. */
    public static void saveAll(List<Activity> chain)
    {
        save(chain.get(chain.size() - 1));
        for (int i = chain.size() - 1; i > 0; i--) {
            done(chain.get(i - 1), chain.get(i));
        }
    }

    /** Opens the text editor of a tab row, types the text and saves; waits for the device's reply. */
    public static void edit(int row, String text)
    {
        ContentTextEditActivity editor = tap(menu, row, ContentTextEditActivity.class);
        type(editor, text);
        save(editor);
        done(menu, editor);
    }

    public static void type(Activity editor, String text)
    {
        ((EditText) editor.findViewById(ViewIds.contentInput)).setText(text);
    }

    public static void save(Activity editor)
    {
        editor.findViewById(IdRes.saveButton).performClick();
    }

    /** Waits for the screen to close and hands its result back to the one that started it, which resumes. */
    public static void done(Activity from, Activity child)
    {
        until(child::isFinishing, 10000);
        shadowOf(from).receiveResult(new Intent(from, child.getClass()), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(from);
        Screens.settle(100);
    }

    /** Saving the typed text brings up the alert, and the editor stays open. */
    public static void refuses(Activity editor, String text, String alert)
    {
        type(editor, text);
        save(editor);
        Screens.settle(1000);
        assertEquals(alert, alert());
    }

    /** The message of the latest dialog, which the user then dismisses. */
    public static String alert()
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss();
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
