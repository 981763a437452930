/*
 * Runs the intro screen: a pager of text pages taken from a string array, each on a colored
 * background and animated with a depth transformer. Above the pager a line of dots marks the
 * current page, and two buttons lead to login or sign-up. The page listener and the first
 * showIndicator call keep the dots in step with the pager.
 */
package ws.norrifen.rsaeljwal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ws.norrifen.rsaeljwal.util.DepthPageTransformer;
import ws.norrifen.rsaeljwal.util.Utility;

/**
 * The intro: description pages with a page indicator, then log in or sign up.
 */
public class DescriptionImagesIndicator extends ActionBarActivity implements View.OnClickListener {

    /**
     * Page backgrounds, reused in turn when there are more pages than colors.
     */
    private static final int[] PAGE_COLORS = {0xFF1565C0, 0xFF2E7D32, 0xFFC62828};

    private TextView mIndicator;
    private String[] pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utility.loadUserLang(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.description);
        pages = getResources().getStringArray(R.array.description_pages);
        mIndicator = (TextView) findViewById(R.id.tvPageIndicator);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setPageTransformer(true, new DepthPageTransformer());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is its own view, so identity decides the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(DescriptionImagesIndicator.this);
                page.setText(pages[position]);
                page.setTextSize(24);
                page.setTextColor(Color.WHITE);
                page.setGravity(Gravity.CENTER);
                // With three colors the fourth page, position 3, takes 3 % 3 = 0, the first color
                // again.
                page.setBackgroundColor(PAGE_COLORS[position % PAGE_COLORS.length]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // The listener fires only on a change, so the dots for the first page are set here.
        showIndicator(0);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnSignup).setOnClickListener(this);
    }

    /**
     * Builds one filled dot for the given page and a hollow one for each other page. For three
     * pages at position 1 this gives "○ ● ○", with trim dropping the trailing space.
     */
    private void showIndicator(int position) {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < pages.length; i++) {
            dots.append(i == position ? "\u25CF " : "\u25CB ");
        }
        mIndicator.setText(dots.toString().trim());
    }

    @Override
    public void onClick(View v) {
        // Any other click is the sign-up button, the only other view given this listener.
        if (v.getId() == R.id.btnLogin) {
            startActivity(new Intent(this, Login.class));
        } else {
            startActivity(new Intent(this, SignUpActivity.class));
        }
    }
}
