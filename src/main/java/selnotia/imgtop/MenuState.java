package selnotia.imgtop;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MenuState {
    
    /** menuOpen will not be used when slidingMenu is not null! */
    public static boolean menuOpen = false; 
    public static boolean menuFlag = false;
    public static SlidingMenu slidingMenu = null;
    
    public static UserStatusNotifier notifier = null;

    public static boolean isMenuOpen()
    {
        if (slidingMenu != null) 
            return slidingMenu.isMenuShowing();
        else 
            return menuOpen;
    }

    public static boolean refreshNotifications() {
        boolean startFlag = false;
        if( notifier != null ){
            notifier.startRefresh();
            startFlag = true;
        }
        return startFlag;
    }

}
