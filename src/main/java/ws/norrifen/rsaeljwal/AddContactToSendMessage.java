/*
 * Wraps the recipient picker fragment in a bare container and relays to it the action bar's search
 * text and any permission results. When another activity started this one for a result and the
 * picker tries to open NewMessage, the intent the picker built is returned as this activity's
 * result and the screen closes. That carries the picker's selection back to the caller; any other
 * launch goes ahead as normal.
 */
package ws.norrifen.rsaeljwal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.widget.FrameLayout;

/**
 * Hosts the recipient picker for NewMessage: the picker's selection comes back as this
 * activity's result.
 */
public class AddContactToSendMessage extends ActionBarActivity {

    private AddContactToSendMessageFragment mPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container needs an id so the fragment manager can place the picker in it and find it
        // again after a restore.
        container.setId(R.id.pager);
        setContentView(container);
        // On a fresh start the picker is created. After a restore the fragment manager has already
        // re-added it, so adding again would give two pickers; the existing one is looked up
        // instead.
        if (savedInstanceState == null) {
            mPicker = new AddContactToSendMessageFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.pager, mPicker).commit();
        } else {
            mPicker = (AddContactToSendMessageFragment) getSupportFragmentManager().findFragmentById(R.id.pager);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_contact_page, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting runs the same search as typing.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mPicker.doSearchContact(newText);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The picker opens NewMessage with its selection; when NewMessage started this screen for a
     * result, that selection is handed back to it instead.
     */
    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        if (getCallingActivity() != null && NewMessage.class.getName().equals(intent.getComponent().getClassName())) {
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.startActivityFromFragment(fragment, intent, requestCode, options);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded by hand so the picker receives the answer to the permission request it made
        // through this activity.
        mPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
