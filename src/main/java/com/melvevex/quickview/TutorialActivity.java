/*
 * First-launch tour built on a ViewPager of three pages whose titles and texts come from two
 * parallel arrays. The pager adapter inflates one page view per position, the page-change listener
 * keeps the previous and next buttons in step with the current page, and both Done on the last
 * page and Skip go through finishTour, which records how the tour ended, marks it viewed and opens
 * login.
 */
package com.melvevex.quickview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melvevex.ui.DepthPageTransformer;

import javax.inject.Inject;

/**
 * The tour shown on the first launch: a few pages to swipe or step through. Skipping it or
 * finishing it marks it viewed and goes on to sign-in.
 */
public class TutorialActivity extends AbstractBaseActivity {

    /**
     * Paired by index with PAGE_TEXTS, so both arrays must stay the same length; getCount uses
     * this one, so a shorter PAGE_TEXTS would throw when its missing page is built.
     */
    private static final int[] PAGE_TITLES = {R.string.tutorial_title_campaigns, R.string.tutorial_title_reports, R.string.tutorial_title_contacts};
    private static final int[] PAGE_TEXTS = {R.string.tutorial_text_campaigns, R.string.tutorial_text_reports, R.string.tutorial_text_contacts};

    @Inject protected AppPreferences _appPrefs;

    protected ViewPager pager;
    protected Button prevButton;
    protected Button nextButton;

    public static void startTutorial(Context context) {
        context.startActivity(new Intent(context, TutorialActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tutorial);
        pager = (ViewPager) findViewById(R.id.pager);
        prevButton = (Button) findViewById(R.id.prev);
        nextButton = (Button) findViewById(R.id.next);

        pager.setPageTransformer(true, new DepthPageTransformer());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Three pages with the arrays as they stand.
                return PAGE_TITLES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so identity is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Not attached on inflation; the view is added to the container by hand just
                // below, as PagerAdapter expects.
                View page = LayoutInflater.from(TutorialActivity.this).inflate(com.melvevex.R.layout.frag_wizard_page, container, false);
                ((TextView) page.findViewById(android.R.id.title)).setText(PAGE_TITLES[position]);
                ((TextView) page.findViewById(android.R.id.summary)).setText(PAGE_TEXTS[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Undoes instantiateItem when the pager discards a page that has moved out of
                // range.
                container.removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires after a swipe or a button press changes the page.
                updateButtons();
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Never reached on the first page, because updateButtons disables this button
                // there.
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three pages the last index is 2: pressing next there ends the tour instead
                // of moving on.
                if (pager.getCurrentItem() == PAGE_TITLES.length - 1) {
                    finishTour("Done");
                } else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });
        findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishTour("Skip");
            }
        });
        // The listener does not fire for the initial page, so the buttons are set once by hand.
        updateButtons();
    }

    private void updateButtons() {
        boolean last = pager.getCurrentItem() == PAGE_TITLES.length - 1;
        prevButton.setEnabled(pager.getCurrentItem() > 0);
        // On the last page the next button reads done, matching its click handler ending the tour.
        nextButton.setText(last ? com.melvevex.R.string.done : com.melvevex.R.string.next);
    }

    private void finishTour(String how) {
        // The event name is "Done" or "Skip", recording how the tour ended.
        _analytics.trackEvent(how);
        // Set before leaving, whether the tour was finished or skipped.
        _appPrefs.setTutorialViewed(true);
        LoginActivity.start(this);
        // Finishing removes the tour from the back stack so back from login does not return to it.
        finish();
    }

    @Override
    protected String getScreenName() {
        return "Tour";
    }
}
