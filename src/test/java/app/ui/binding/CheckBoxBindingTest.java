package app.ui.binding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import app.camera.motion.DayOption;
import app.camera.motion.DaysSetting;
import com.dordanix.frogcam.base.list.BaseListAdapter;
import com.dordanix.frogcam.base.list.ListItem;
import com.dordanix.frogcam.base.list.ListSection;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckBoxBindingTest {

    @Test
    public void tappingTheRowTogglesTheOptionInItsSetting() {
        DaysSetting days = new DaysSetting();
        ListSection section = new ListSection();
        section.setItems(Collections.<ListItem>singletonList(new CheckBoxBinding(days, DayOption.WEEKEND)));
        BaseListAdapter adapter = new BaseListAdapter(RuntimeEnvironment.getApplication()) {
            @Override
            protected List<ListSection> createSections() {
                return Collections.singletonList(section);
            }
        };
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, list);

        adapter.getOnItemClickListener().onItemClick(list, row, 0, 0);
        assertArrayEquals(new Enum[] {DayOption.WEEKEND}, days.getOptions2());

        adapter.getOnItemClickListener().onItemClick(list, row, 0, 0);
        assertNull(days.getOptions2());
    }
}
