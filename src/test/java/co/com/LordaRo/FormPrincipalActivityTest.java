package co.com.LordaRo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormPrincipalActivityTest {

    @Test
    public void eachEntryIsDrawnWithItsTitleAndIconAndOpensItsScreen() {
        FormPrincipalActivity activity = Robolectric.setupActivity(FormPrincipalActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.listViewPrincipal);
        String[] titles = {"Web Pages in the Browser", "Bundled Web Pages", "Web Pages from Resources",
                "Bluetooth Printer"};
        int[] icons = {R.drawable.ic_pages, R.drawable.ic_pages2, R.drawable.ic_pages7, R.drawable.bluetooth};
        Class<?>[] screens = {FormPages.class, FormPages2.class, FormPages7.class, FormPrinters.class};

        assertEquals(4, list.getCount());
        for (int i = 0; i < screens.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.title_item);
            assertEquals(titles[i], title.getText().toString());
            assertEquals("Akzidenz-Grotesk-BQ-Light-Small-Caps.ttf",
                    shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable())
                    .getCreatedFromResId());

            shadowOf(list).performItemClick(i);
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
