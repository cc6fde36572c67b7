/*
 * Launcher activity whose layout pager shows two tabs: page 0 builds a TimingTabClass and page 1 a
 * UserReported, titled from string resources in the same order.
 */
package com.telvavio.mumbaibestbus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * The launcher: the timings tab and the reported-buses tab in a pager with titles.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls this only for a page whose fragment its manager does
				// not hold yet, so returning a new instance each time is expected.
				return position == 0 ? new TimingTabClass() : new UserReported();
			}

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(position == 0 ? R.string.tab_timings : R.string.tab_reported);
			}
		});
	}

}
