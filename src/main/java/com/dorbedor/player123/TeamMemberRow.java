/*
 * Bundles a team member with the click and long-click listeners and the fallback text, so a list
 * row can be built from one object. The no-argument constructor leaves every field null.
 */
package com.dorbedor.player123;

import android.view.View;

public class TeamMemberRow {

    public TeamMember teamMember;
    public View.OnClickListener onClickListener;
    public View.OnLongClickListener onLongClickListener;
    public String defaultText;

    public TeamMemberRow() {}

    public TeamMemberRow(TeamMember teamMember, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener,
                         String defaultText) {
        this.teamMember = teamMember;
        this.onClickListener = onClickListener;
        this.defaultText = defaultText;
        this.onLongClickListener = onLongClickListener;
    }
}
