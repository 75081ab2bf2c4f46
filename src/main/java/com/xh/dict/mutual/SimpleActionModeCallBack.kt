/*
 * Builds a text-selection action menu from every activity that accepts the custom search action
 * with plain text, and starts the one the user picks. Each time the menu is prepared,
 * onPrepareActionMode asks the package manager again and adds one item per activity it returns.
 * Each item holds an explicit intent aimed at its activity. onActionItemClicked adds the selected
 * text and this app's package name and label to that item's intent, then starts it. The action
 * string is read once, at construction, and is used both for the query and for the check on click.
 */
package com.xh.dict.mutual

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.text.Editable
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

/**
 * Action mode callback that lists the activities handling the word-search action
 * for the selected text.
 */
class SimpleActionModeCallBack(
    private val textView: TextView,
    private val context: Context
) :
    ActionMode.Callback {
    /**
     * Base order for the menu items. Each activity's index is added to it, so the items keep the
     * order the package manager returned.
     */
    private val MENU_ITEM_ORDER_PROCESS_TEXT_INTENT_ACTIONS_START = 100
    private val action: String = context.getString(R.string.mutual_dict_search_word_action)

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Clearing first keeps items from piling up when the menu is prepared more than once.
        menu.clear()
        val packageManager = context.packageManager
        val supportedActivities = getXHSupportedActivities(context, packageManager)

        for (index in supportedActivities.indices) {
            val it = supportedActivities[index]
            val label = it.loadLabel(packageManager)
            menu.add(
                Menu.NONE, Menu.NONE,
                MENU_ITEM_ORDER_PROCESS_TEXT_INTENT_ACTIONS_START + index,
                label
            )
                .setIntent(createProcessTextIntentForResolveInfo(it, textView))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }
        return false
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        // Items with no intent, or with an intent for another action, return false and are left to
        // the framework.
        val intent = item.intent ?: return false
        if (intent.action != action) {
            return false
        }

        if (textView.hasSelection()) {
            val selectionStart = textView.selectionStart
            val selectionEnd = textView.selectionEnd
            val text = textView.text
            intent.putExtra(
                Intent.EXTRA_PROCESS_TEXT,
                if (selectionStart > selectionEnd) {
                    text.subSequence(selectionEnd, selectionStart)
                } else {
                    text.subSequence(selectionStart, selectionEnd)
                }.toString()
            )
        }
        // These extras are added even when nothing is selected, so the receiving activity can tell
        // which app sent the request.
        intent.putExtra("package_name", context.packageName)
        intent.putExtra(
            "package_label",
            context.packageManager.getApplicationLabel(context.applicationInfo)
        )
        context.startActivity(item.intent)
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
    }

    private fun createProcessTextIntentForResolveInfo(info: ResolveInfo, textView: TextView): Intent {
        return createProcessTextIntent()
            .putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, !isEditable(textView))
            .setClassName(info.activityInfo.packageName, info.activityInfo.name)
    }

    private fun isEditable(textView: TextView): Boolean {
        return textView.text is Editable && textView.onCheckIsTextEditor() && textView.isEnabled
    }

    private fun getXHSupportedActivities(
        context: Context,
        packageManager: PackageManager?
    ): MutableList<ResolveInfo> {
        val supportedActivities = mutableListOf<ResolveInfo>()
        // With flags 0, no extra match filtering is applied. A null package manager gives an empty
        // list.
        val activities = packageManager?.queryIntentActivities(createProcessTextIntent(), 0)
        activities?.forEach {
            supportedActivities.add(it)
        }
        return supportedActivities
    }

    private fun createProcessTextIntent(): Intent {
        return Intent()
            .setAction(action)
            .setType("text/plain")
    }
}
