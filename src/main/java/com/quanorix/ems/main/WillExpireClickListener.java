/*
 * Starts a fresh Intent on each click, with the target class asked of ActivityResolver at click
 * time rather than fixed when the listener is built.
 */
package com.quanorix.ems.main;

import android.content.Intent;
import android.view.View;

import com.quanorix.ems.activation.core.ActivityResolver;

/**
 * Opens whatever activity ActivityResolver picks, using the adapter's context.
 */
class WillExpireClickListener implements View.OnClickListener
{
    final MenuItemAdapter owner;

    WillExpireClickListener(MenuItemAdapter adapter)
    {
        this.owner = adapter;
    }

    public void onClick(View view)
    {
        Intent intent = new Intent(owner.context, ActivityResolver.getActivityClass());
        owner.context.startActivity(intent);
    }
}
