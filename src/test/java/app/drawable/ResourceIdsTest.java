package app.drawable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.dordanix.frogcam.R;
import com.dordanix.frogcam.base.SkinStringResolver;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.api.data.config.AppConfiguration;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hard-coded ids of app.drawable must be the ids aapt assigned (res/values/public*.xml); the stand-in art shows. */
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

    /** The colours a drawable shows: its shapes', through the states, frames and layers that hold them. */
    private static List<Integer> colours(Drawable drawable) {
        List<Integer> colours = new ArrayList<>();
        if (drawable instanceof GradientDrawable) {
            colours.add(((GradientDrawable) drawable).getColor().getDefaultColor());
        } else if (drawable instanceof StateListDrawable) {
            StateListDrawable states = (StateListDrawable) drawable;
            for (int i = 0; i < states.getStateCount(); i++) colours.addAll(colours(states.getStateDrawable(i)));
        } else if (drawable instanceof AnimationDrawable) {
            AnimationDrawable frames = (AnimationDrawable) drawable;
            for (int i = 0; i < frames.getNumberOfFrames(); i++) colours.addAll(colours(frames.getFrame(i)));
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            for (int i = 0; i < layers.getNumberOfLayers(); i++) colours.addAll(colours(layers.getDrawable(i)));
        } else if (drawable instanceof ClipDrawable) {
            colours.addAll(colours(((ClipDrawable) drawable).getDrawable()));
        } else {
            throw new AssertionError("not one of the stand-in shapes: " + drawable);
        }
        return colours;
    }

    @Test
    public void theStandInArtShowsAndTellsStatesApart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File[] files = new File("src/main/res/drawable").listFiles();
        for (File file : files) {
            String name = file.getName().replace(".xml", "");
            List<Integer> colours = colours(context.getDrawable(R.drawable.class.getField(name).getInt(null)));
            for (int colour : colours) assertNotEquals(name + " is transparent", 0, Color.alpha(colour));
            // a control's states, an LED's frames, a progress bar's track and bar: each its own colour
            assertEquals(name, colours.size(), new HashSet<>(colours).size());
        }
        // the images the code swaps for a control's two states differ
        int[][] pairs = {{R.drawable.button_player_play, R.drawable.button_player_pause},
                {R.drawable.button_record_start, R.drawable.button_record_stop},
                {R.drawable.button_list_record_start, R.drawable.button_list_record_stop},
                {R.drawable.button_input_reveal, R.drawable.button_input_conceal},
                {R.drawable.icon_input_reveal, R.drawable.icon_input_conceal},
                {R.drawable.icon_input_valid, R.drawable.icon_input_invalid}};
        for (int[] pair : pairs) {
            assertNotEquals(context.getResources().getResourceEntryName(pair[0]),
                    colours(context.getDrawable(pair[0])), colours(context.getDrawable(pair[1])));
        }
    }

    @Test
    public void textWithAnUnknownPlaceholderStaysAsItIs() {
        assertEquals("Call {nope}", SkinStringResolver.getInstance().resolveText(RuntimeEnvironment.getApplication(), "Call {nope}"));
    }
}
