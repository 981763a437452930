/*
 * Lists country names from the local database with a search field and returns the tapped country
 * to the caller. initialize loads the names through getCountries into the static COUNTRIES, then
 * one adapter feeds both the ListView and the AutoCompleteTextView. A tap returns the country in a
 * "country" extra with RESULT_OK only when the launching intent's "key" extra is "1"; otherwise
 * the tap does nothing.
 */
package ws.norrifen.rsaeljwal;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import java.util.ArrayList;

import ws.norrifen.rsaeljwal.util.DataBaseAdapter;
import ws.norrifen.rsaeljwal.util.DataBaseInit;

public class Country extends ActionBarActivity implements AdapterView.OnItemClickListener {

	private AutoCompleteTextView mAutoTextViewCountry;
	private ListView lv;
	/**
	 * Static, so it outlives one instance; every initialize replaces it with a fresh load.
	 */
	private static ArrayList<String> COUNTRIES;
	private String key;
	private DataBaseAdapter mDataBaseAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.countries);
		initialize();

	}
	
	private ArrayList<String> getCountries(){

		//get data base helper
		DataBaseInit dataBaseInit =  new DataBaseInit(Country.this);
       ArrayList<String> countries = new ArrayList<String>();
		Cursor mCursor = null;
		// Any exception ends the read early and keeps the countries gathered so far; the finally
		// block still closes the cursor, if one was obtained, and the database.
		try{
			//get connection
			dataBaseInit.openDataBase();
			
			//get all countries
			mCursor = dataBaseInit.getAllCountry();
	
			//next row
			while(mCursor.moveToNext()){
				 // Column 0 of each row holds the country name.
				 countries.add(mCursor.getString(0));
				
			}
           
		}catch (Exception e) {
			// return whatever was read before the failure
		}finally{
			if(mCursor !=null){
				mCursor.close();
			}
			dataBaseInit.close();	
		}
		return countries;
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		String selectedItem = lv.getItemAtPosition(position).toString();
		// TextUtils.equals copes with a null key, so a missing "key" extra simply means no result
		// is set.
		if(TextUtils.equals(key,"1")){
		Intent result = new Intent(this, PhoneNumber.class);
		result.putExtra("country", selectedItem);
		setResult(RESULT_OK,result);
		finish();
		}
	}
	private void initialize() {
		mDataBaseAdapter = new DataBaseAdapter(this);
		// Countries are loaded before the adapter is built, because the adapter is created over
		// this list.
		COUNTRIES = getCountries();
		mAutoTextViewCountry = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
		lv = (ListView) findViewById(R.id.listview);
		lv.setOnItemClickListener(this);
		key = getIntent().getStringExtra("key");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.country_item,	R.id.country, COUNTRIES);
		lv.setAdapter(adapter);
		mAutoTextViewCountry.dismissDropDown();
		mAutoTextViewCountry.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// set the back buttom on action bar
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.change_country_setting);
		actionbar.setIcon(R.drawable.up);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;

		}
		return true;
	}
}
