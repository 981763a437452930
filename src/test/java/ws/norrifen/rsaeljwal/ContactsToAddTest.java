package ws.norrifen.rsaeljwal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsToAddTest {

    @Before
    public void setUp() {
        TestEnv.setUp();
    }

    @Test
    public void listsTheContactsThatHaveAPhone() {
        TestEnv.addContact("Mona", "0501234567");
        TestEnv.addContact("Ali", "0559876543", "0551112222");
        TestEnv.addContact("Nophone");
        Intent intent = new Intent().putStringArrayListExtra("groupAlreadyAdded", new ArrayList<String>());
        ContactsToAdd activity = Robolectric.buildActivity(ContactsToAdd.class, intent).setup().get();

        // The list getcontact() gave when the screen was made
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lv_add_contact_to_group)).getAdapter();
        List<Object> shown = new ArrayList<Object>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(adapter.getItem(i));
        }
        assertEquals(Arrays.asList("Ali", "Mona"), shown);
    }
}
