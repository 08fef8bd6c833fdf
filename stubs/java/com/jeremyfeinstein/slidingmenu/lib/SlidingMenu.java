// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which no registry
// serves: the app only keeps a reference to one in MenuState and asks whether its menu is showing.
package com.jeremyfeinstein.slidingmenu.lib;

public class SlidingMenu {

    private boolean menuShowing;

    public boolean isMenuShowing() {
        return menuShowing;
    }
}
