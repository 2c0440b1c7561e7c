package zaltefen.platform.android.ui;

import android.view.Menu;
import android.view.MenuItem;

import zaltefen.core.ReflectionHelper;
import zaltefen.core.provider.iAccept;

/**
 * 	Menubar for the Android platform
 */
public class AndroidMenubar {
	
	/** A single instance */
	protected static AndroidMenubar theMenubar = null;
	public static AndroidMenubar getMenubar() { return theMenubar; }
		
	/** The root menu of the menubar */
	protected Menu rootMenu;
	
	/** Item ids handed out so that each item can be found and removed by its id */
	protected int nextItemId = 1;
	
	/**
	 * Make the menubar
	 */
	public AndroidMenubar(final Menu rootMenubar) {
		theMenubar = this;
		rootMenu = rootMenubar;
		
		// add in quit
		addMenu(new String[] { "Quit" }, new Object() { @SuppressWarnings("unused")
		public void quitSelected() { System.exit(0); }}, "quitSelected", null);
	}
	
	/** Sets whether a given menu item should be enabled
	 * @return true if successful in setting this */
	public boolean setEnabled(final String[] menuPath, final boolean enable) {
		final MenuItem mi = getMenuItem(menuPath, false);
		if(mi == null) return false;
		mi.setEnabled(enable);
		return true;
	}
	
	/** Sets the checkbox state of the given menu item
	 * @return whether successful in setting this (appropriate menu will exist, checkbox support) */
	public boolean setCheckboxMenuState(final String[] menuPath, final boolean newState) {
		final MenuItem mi = getMenuItem(menuPath, false);
		if(mi != null && mi.isCheckable()) {
			mi.setChecked(newState);
			return true;
		} else return false;
	}
	
	/** Adds a simple menu that invokes the given acceptor with the
	 * given object (or null, if the methodArg is null) */
	
	public void addMenu(String[] menuPath, Object target, String methodName, Object methodArg) {
		// first make the menuitem pointed to by this path
		final MenuItem mi = getMenuItem(menuPath, true);
		
		// build an appropriate <methodArg> object
		Class<?> argumentClass = null; if(methodArg != null) argumentClass = methodArg.getClass();
		
		// build the appropriate callback
		final iAccept ia = ReflectionHelper.getAcceptor(target, methodName, argumentClass, false);
		if(ia == null) throw new IllegalArgumentException(
			"error creating callback for target <" + target + ">, method name <" + methodName + ">");
		
		// make it do what we want
		mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {	
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				ia.accept(methodArg);
				return true;
			}
		})
		;
	}
	
	/** Adds a checkbox menu to the main menu, and invokes the method name with
	 * a boolean parameter, true or false. */
	public void addCheckboxMenu(final String[] menuPath, final Object target, final String methodName, final boolean initialState) {
		// first make the menuitem pointed to by this path
		final MenuItem mi = getMenuItem(menuPath, true);
		
		// make it checkbox'd and set the correct initial state
		
		mi.setCheckable(true);
		mi.setChecked(initialState);
		
		// build the appropriate callback
		final iAccept ia = ReflectionHelper.getAcceptor(target, methodName, Boolean.class, false);
		if(ia == null) throw new IllegalArgumentException(
			"error creating callback for target <" + target + ">, method name <" + methodName + ">");
		
		// make it do what we want
		mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {	
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean newState = !item.isChecked();
				item.setChecked(newState);
				ia.accept(newState);
				return true;
			}
		})
		;
	}
	
	protected MenuItem getMenuItem(final String[] menuPath, final boolean create) {
		// if path is too deep, then trim it
		// to accomodate for the android 3-deep only schema
		String[] mp = trimMenuPath(menuPath);
		
		Object parent = null;
		if(mp.length >= 2) {
			String menu = mp[0];
			// find it
			for(int i = 0; i < rootMenu.size(); i++)
				if(rootMenu.getItem(i).getTitle().toString().equals(menu) && rootMenu.getItem(i).hasSubMenu()) {
					// We found the submenu already added
					parent = rootMenu.getItem(i).getSubMenu();
				}
			// make it if not found and can make it
			if(parent == null && create) {
				parent = rootMenu.addSubMenu(Menu.NONE, nextItemId++, Menu.NONE, menu);
			}
		} else {
			// submenu is rootMenu
			parent = rootMenu;
		}
	
		final String menuItemName = mp[mp.length-1];
		// add it, hella lazy:
		if(parent != null && create) ((Menu)parent).add(Menu.NONE, nextItemId++, Menu.NONE, menuItemName);
		
		MenuItem mi = null;
		if(parent != null) for(int i = 0; i < ((Menu)parent).size(); i++)
			if(((Menu)parent).getItem(i).getTitle().toString().equals(menuItemName)) {
				mi = ((Menu)parent).getItem(i);				
			}
		
		return mi;
	}
	
	public boolean removeMenu(final String[] menuPath) {
        // if path is too deep, then trim it
        // to accommodate for the android 3-deep only schema
        final String[] actualMenuPath = trimMenuPath(menuPath);
        // attempt to get the proper menu
        MenuItem mi = getMenuItem(actualMenuPath, false);
        if (mi == null) {
        	// particular menu item doesn't exist
        	return false;
        }

        // handle simple case, if requested just a top level menu (ie Actions)
        if (actualMenuPath.length < 2) {
        	rootMenu.removeItem(mi.getItemId());
        	return true;
        }
        
        // get the parent submenu
        MenuItem parentSubMenuItem = getMenuItem(new String[] {actualMenuPath[0]}, false);
        if (parentSubMenuItem!= null && parentSubMenuItem.hasSubMenu()) {
        	Menu parentSubMenu = parentSubMenuItem.getSubMenu();
        	parentSubMenu.removeItem(mi.getItemId());

        	// kill parent if there are no more items
        	if (parentSubMenu.size() == 0) {    		
        		rootMenu.removeItem(parentSubMenuItem.getItemId());
        	}
        	
        	return true;
        } else {
        	// parent submenu does not exist, so cannot delete item
        	return false;
        }
	}
	
	/** Trims a given menu path so it goes as deep into the menu tree as
	 * can be handled by android menus */
	protected String[] trimMenuPath(final String[] menuPath) { 
		if(menuPath.length < 3) return menuPath;
		String[] trimmedMenuPath = new String[2];
		trimmedMenuPath[0] = menuPath[0];
		String menuItemName = menuPath[1]; // make the menuitem name from the remaining items in path
		for(int i = 2; i < menuPath.length; i++) menuItemName += "->" +menuPath[i];
		trimmedMenuPath[1] = menuItemName;
		return trimmedMenuPath;
	}
	
}
