/*
 * Supplies the pages of a tabbed patient history to a ViewPager: page 0 is diagnostics, page 1 lab
 * diagnostics and page 2 medicines. FragmentPagerAdapter calls getItem only when a page's fragment
 * does not already exist, and each call returns a new fragment.
 */
package mail.army.echs.appointment.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import mail.army.echs.appointment.Fragment.LabDiagnosticsFragment;
import mail.army.echs.appointment.Fragment.MedicineFragment;
import mail.army.echs.appointment.Fragment.PatientDiagnosticsFragment;

public class PatienttabHistoryAdapter extends FragmentPagerAdapter {
    /**
     * Set by the caller; only positions 0 to 2 have fragments, so any count above 3 makes getItem
     * return null for the extra pages.
     */
    int pageCount;

    public PatienttabHistoryAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                return new PatientDiagnosticsFragment();
            case 1:
                return new LabDiagnosticsFragment();
            case 2:
                return new MedicineFragment();
            default:
                return null;
        }

    }
}
