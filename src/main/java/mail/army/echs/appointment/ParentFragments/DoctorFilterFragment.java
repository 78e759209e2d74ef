/*
 * Builds a three-page tabbed screen on the shared tabs layout. It hands its tab strip, its pager
 * and an inline pager adapter to HistoryCurrentFragment.setTabs, which installs the adapter and
 * then names the tabs in the order the titles are given.
 */
package mail.army.echs.appointment.ParentFragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mail.army.echs.appointment.Fragment.DoctorFragment;
import mail.army.echs.appointment.Fragment.EchsCardFragment;
import mail.army.echs.appointment.Fragment.FilterFragment;
import mail.army.echs.appointment.R;

/**
 * The home: the doctor search first, the doctors of the preferred polyclinic second (DoctorFragment
 * loads when its page becomes visible), the ECHS card third.
 */
public class DoctorFilterFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs, container, false);
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity, so they live and go with it.
        HistoryCurrentFragment.setTabs(view.findViewById(R.id.tab_layout), view.findViewById(R.id.view_pager),
                new FragmentPagerAdapter(getChildFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        if (position == 0) {
                            return new FilterFragment();
                        }
                        // Position 1 gives the doctors page. Any other position gives the card
                        // page, and with a count of 3 that can only be position 2.
                        return position == 1 ? new DoctorFragment() : new EchsCardFragment();
                    }

                    @Override
                    public int getCount() {
                        // This count must stay at least the number of titles passed to setTabs,
                        // because setTabs looks up one tab per title.
                        return 3;
                    }
                }, R.string.tab_search, R.string.tab_doctors, R.string.tab_card);
        return view;
    }
}
