/*
 * Activity base that turns AppBarLayout scroll offsets into two callbacks, one when the bar
 * becomes or stops being fully collapsed and one when it becomes or stops being fully expanded,
 * which subclasses override. onOffsetChanged only runs after addOffsetChangedListener registers
 * the activity with a layout.
 */
package com.dalvodex.wallet;

import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class SupportActivityBase extends AppCompatActivity
    implements AppBarLayout.OnOffsetChangedListener
{
    private boolean collapsed;
    private boolean expanded;

    public ActionBar getSupportActionBarEx()
    {
        return getSupportActionBar();
    }

    public void setSupportActionBarEx(Toolbar toolbar)
    {
        setSupportActionBar(toolbar);
    }

    
    @Override
    public void onOffsetChanged(AppBarLayout layout, int verticalOffset)
	{
    	boolean state = Math.abs(verticalOffset) >= layout.getTotalScrollRange();
    	// The assignment inside the comparison stores the new state and fires the callback only
    	// when it flips; with range 200, offsets -200 then -250 fire once.
    	if (collapsed != 
    		(collapsed = state))
    		onAppBarCollapseChanged(collapsed);

    	state = (verticalOffset == 0);
    	if (expanded != 
    		(expanded = state))
    		onAppBarExpandChanged(expanded);
	}

    protected void onAppBarCollapseChanged(boolean collapsed) { }
    protected void onAppBarExpandChanged(boolean expanded) { }

    public void addOffsetChangedListener(AppBarLayout layout)
    {
    	layout.addOnOffsetChangedListener(this);
    }
}
