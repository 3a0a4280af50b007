package app.drawable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;

import com.dordanix.frogcam.R;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.api.data.config.AppConfiguration;
import com.google.gson.Gson;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hard-coded ids of app.drawable must be the ids aapt assigned (res/values/public*.xml). */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    private static void assertPinned(Class<?> ids, Class<?> r, String... names) throws Exception {
        if (names.length == 0) {
            names = java.util.Arrays.stream(ids.getFields()).map(Field::getName).toArray(String[]::new);
        }
        for (String name : names) {
            assertEquals(ids.getSimpleName() + "." + name, r.getField(name).getInt(null), ids.getField(name).getInt(null));
        }
    }

    @Test
    public void idClassesMatchTheGeneratedIds() throws Exception {
        assertPinned(AppLayoutIds.class, R.layout.class);
        assertPinned(AnimIds.class, R.anim.class);
        assertPinned(ColorIds.class, R.color.class);
        assertPinned(MenuIds.class, R.menu.class);
        assertPinned(DimenIds.class, R.dimen.class);
        assertArrayEquals(R.styleable.FontText, StyleIds.FontText);
        assertPinned(ViewIds.class, R.id.class, "action_close", "action_search", "action_settings", "web_view",
                "recorder_preview", "events_list", "timezones_list", "content_container");
        assertPinned(StringResources.class, R.string.class, "app_name", "close", "events_seconds", "login_agreement",
                "skin_brand_name", "timezones_search_hint", "versioncheck_update_available_expiring");
        assertPinned(DrawableIds.class, R.drawable.class, "ic_notification", "icon_nav_close",
                "textfield_searchview_holo_light", "deviceconnection_device_led_green_off_animated");
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        // in an activity, whose fragment manager adds a layout's <fragment> (tour_modal) and creates its view; the
        // tour's pages come from the configuration, which the start screen has loaded before
        UserSession.getInstance().setProfile(new Gson().fromJson("{}", AppConfiguration.class));
        Context context = new ContextThemeWrapper(Robolectric.buildActivity(FragmentActivity.class).setup().get(), R.style.AppTheme);
        FrameLayout parent = new FrameLayout(context);
        for (Field f : AppLayoutIds.class.getFields()) {
            assertNotNull(f.getName(), LayoutInflater.from(context).inflate(f.getInt(null), parent, false));
        }
    }
}
