// Stand-in for net.lucode.hackware.magicindicator.FragmentContainerHelper (MagicIndicator library): drives
// the attached indicators' tab selection when pages are switched without a ViewPager.
package net.lucode.hackware.magicindicator;

import java.util.ArrayList;
import java.util.List;

public class FragmentContainerHelper {
    private final List<MagicIndicator> indicators = new ArrayList<>();
    private int selectedIndex = -1;

    /** A selection made before the indicator was attached is applied now. */
    public void attachMagicIndicator(MagicIndicator indicator) {
        indicators.add(indicator);
        if (selectedIndex >= 0) {
            indicator.onPageSelected(selectedIndex);
        }
    }

    public void handlePageSelected(int selectedIndex) {
        handlePageSelected(selectedIndex, true);
    }

    /** Selecting the tab already selected does nothing; there is no animation to smooth. */
    public void handlePageSelected(int selectedIndex, boolean smooth) {
        if (this.selectedIndex == selectedIndex) {
            return;
        }
        this.selectedIndex = selectedIndex;
        for (MagicIndicator indicator : indicators) {
            indicator.onPageSelected(selectedIndex);
        }
    }
}
