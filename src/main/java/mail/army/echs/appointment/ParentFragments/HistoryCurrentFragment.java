/*
 * Shows three tabbed pages from HistoryAdapter on the shared tabs layout. It also supplies the
 * static setTabs helper, which this screen and DoctorFilterFragment both use to join a pager, its
 * adapter and its tab strip.
 */
package mail.army.echs.appointment.ParentFragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mail.army.echs.appointment.Adapters.HistoryAdapter;
import mail.army.echs.appointment.R;

/**
 * The History tab: current bookings, past appointments and referrals.
 */
public class HistoryCurrentFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs, container, false);
        // The 3 given to HistoryAdapter goes with the three titles passed after it.
        setTabs(view.findViewById(R.id.tab_layout), view.findViewById(R.id.view_pager),
                new HistoryAdapter(getChildFragmentManager(), 3),
                R.string.tab_current, R.string.tab_history, R.string.tab_referral);
        return view;
    }

    /** Puts the adapter's pages in the pager and names its tabs. */
    public static void setTabs(TabLayout tabLayout, ViewPager viewPager, PagerAdapter adapter, int... titles) {
        // The adapter is set first because setupWithViewPager builds its tabs from the pager's
        // current adapter.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < titles.length; i++) {
            // getTabAt returns null past the last tab, so the titles must not outnumber the
            // adapter's pages. Each text replaces the title the tab was built with.
            tabLayout.getTabAt(i).setText(titles[i]);
        }
    }
}
