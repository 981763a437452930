package ws.norrifen.rsaeljwal;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddContactToSendMessageFragmentTest {

    @Before
    public void setUp() {
        TestEnv.setUp();
    }

    @Test
    public void checkGroupStatusGivesTheOnlineGroupsMembersOnlyForTheRightPassword() {
        AddContactToSendMessageFragment fragment = new AddContactToSendMessageFragment();
        // Online group 11 of account 966500000001 in stubs/data.txt
        assertEquals("Ahmed<SF>966511111111<SR>Sara<SF>966522222222<SR>",
                fragment.checkGroupStatus("966500000001", "123456", "11", 0));
        assertEquals("2", fragment.checkGroupStatus("966500000001", "wrong", "11", 0));
    }
}
