package app.menu;

import app.menu.NavigationDrawerActivity.MenuSection;

/** One row of the navigation drawer: a section header (no icon, no action) or an entry that runs its action. */
public class MenuEntry {

    public final String title;
    public final int background;
    public final int backgroundSelected;
    public final int icon;
    public final MenuSection section;
    public final String trackingName;
    public final Runnable action;

    public MenuEntry(String title, int background, int backgroundSelected, int icon, MenuSection section, String trackingName, Runnable action) {
        this.title = title;
        this.background = background;
        this.backgroundSelected = backgroundSelected;
        this.icon = icon;
        this.section = section;
        this.trackingName = trackingName;
        this.action = action;
    }

    public boolean isHeader() {
        return section == MenuSection.Header;
    }
}
