/*
 * Audit results arrive from the command runner into myGroups, keyed by check id, so each check
 * keeps only its newest group. showGroups copies them, in id order, into myShownGroups, which the
 * expandable adapter indexes. onCreate first seeds myGroups from the stored audit state, then
 * registers for callbacks and queues one command per check. A successful fix re-queues all audits.
 * The three TaskManager lists are merged into one process list on the UI thread.
 */
package com.quanorix.ems.securityaudit;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.library.SelectableItem;
import com.quanorix.ems.library.command.CommandListener;
import com.quanorix.ems.library.command.CommandRunner;
import com.quanorix.ems.library.commands.SecurityAuditCommand;
import com.quanorix.ems.securityaudit.checks.AuditGroup;
import com.quanorix.ems.securityaudit.checks.AuditItem;
import com.quanorix.ems.securityaudit.checks.AuditLogWriter;
import com.quanorix.ems.securityaudit.checks.AuditStatus;
import com.quanorix.ems.securityaudit.checks.FixResult;
import com.quanorix.ems.securityaudit.checks.ProcessInfo;
import com.quanorix.ems.securityaudit.checks.SecurityAudit;
import com.quanorix.ems.securityaudit.checks.SecurityAuditor;
import com.quanorix.ems.securityaudit.checks.TaskManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The security audit screen: shows the last stored audit, runs the checks through the command
 * runner and shows their rows with a status mark; a tap on a fixable row runs the check's fix.
 * Below, the running processes, services and tasks; a tap on one stops it.
 */
public class SecurityAuditActivity extends Activity implements CommandListener {

	SecurityAuditor myAuditor;
	CommandRunner myRunner;
	/**
	 * Ids returned by execute. Each is removed on its callback, so a result is applied once and
	 * results of commands this screen did not queue are ignored.
	 */
	final List<Integer> myCommandIds = new ArrayList<Integer>();
	/** The shown results by check id. */
	final Map<Integer, AuditGroup> myGroups = new TreeMap<Integer, AuditGroup>();
	/**
	 * A positional copy of myGroups' values; its indexes are the group positions of the expandable
	 * list.
	 */
	final List<AuditGroup> myShownGroups = new ArrayList<AuditGroup>();
	AuditListAdapter myAuditAdapter;

	TaskManager myTaskManager;
	/**
	 * One slot per TaskManager list; each is null until its first result.
	 */
	final ProcessInfo[][] myProcesses = new ProcessInfo[3][];
	ArrayAdapter<ProcessInfo> myProcessAdapter;

	/** Receives the FixResult ordinal of a fix. */
	final Handler myFixHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what indexes this array, so the strings follow FixResult ordinal order; a value
			// outside 0 to 2 would throw.
			int[] texts = { R.string.SecurityAudit_FixResult_Fixed, R.string.SecurityAudit_FixResult_NotFixed, R.string.SecurityAudit_FixResult_NotFixable };
			Toast.makeText(SecurityAuditActivity.this, texts[msg.what], Toast.LENGTH_SHORT).show();
			// Only a successful fix re-queues every check; the other results just show their
			// toast.
			if (msg.what == FixResult.Fixed.ordinal())
				runAudits();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.securityaudit_layout);
		EmsApplication app = (EmsApplication) getApplication();

		myAuditor = new SecurityAuditor(app);
		// Must run before init and before getChecks is used below.
		myAuditor.configure(app.getSettings(), this);
		myAuditor.init(this);

		// the last stored audit is shown until the new results come
		int[] state = new AuditLogWriter(app).loadState(AuditLogWriter.STATE_KEY);
		for (SecurityAudit check : myAuditor.getChecks()) {
			// A null state means nothing was stored. Checks with no stored group stay absent until
			// their command finishes.
			AuditGroup group = (state != null) ? check.auditFromStatus(state) : null;
			if (group != null)
				myGroups.put(check.getAuditId(), group);
		}

		ExpandableListView auditList = (ExpandableListView) findViewById(R.id.listViewAudit);
		myAuditAdapter = new AuditListAdapter();
		auditList.setAdapter(myAuditAdapter);
		auditList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The fix is run by the owning check of the tapped row's group, not by the item.
				// Returning true marks the click as handled.
				AuditItem item = myAuditAdapter.getChild(groupPosition, childPosition);
				if (item.isFixable())
					myShownGroups.get(groupPosition).getOwner().fix(myFixHandler);
				return true;
			}
		});
		// Shows the stored results before any command has run.
		showGroups();

		myRunner = app.getCommandRunner();
		// Registered before runAudits queues commands, so their callbacks have a listener.
		myRunner.registerCallback(this);
		runAudits();

		ListView processList = (ListView) findViewById(R.id.listViewProcesses);
		myProcessAdapter = new ProcessListAdapter();
		processList.setAdapter(myProcessAdapter);
		processList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final ProcessInfo process = myProcessAdapter.getItem(position);
				// The toast appears before the kill runs on its own thread and is shown whatever
				// the outcome.
				Toast.makeText(SecurityAuditActivity.this, getString(R.string.SecurityAudit_Process_Stopped, process.getName()), Toast.LENGTH_SHORT).show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						myTaskManager.kill(process);
					}
				}).start();
			}
		});
		// Built after the click listener that uses it; taps can only arrive once the screen is
		// shown. The listeners are set before start.
		myTaskManager = new TaskManager(this);
		myTaskManager.setProcessListener(new ProcessListener(0));
		myTaskManager.setServiceListener(new ProcessListener(1));
		myTaskManager.setTaskListener(new ProcessListener(2));
		myTaskManager.start();
	}

	@Override
	protected void onDestroy() {
		myRunner.unregisterCallback(this);
		myTaskManager.stop();
		super.onDestroy();
	}

	/** Queues one audit command a check. */
	void runAudits() {
		for (SecurityAudit check : myAuditor.getChecks()) {
			SecurityAuditCommand command = new SecurityAuditCommand(check);
			command.setInput(Boolean.FALSE);
			// Each id is recorded so onCommandFinished can match it.
			myCommandIds.add(myRunner.execute(command));
		}
	}

	@Override
	public void onCommandFinished(int what, Object arg, int retcode) {
		// Integer.valueOf makes this remove(Object), removing the id by value. A bare int would
		// call remove(int) and treat it as an index.
		if (!myCommandIds.remove(Integer.valueOf(what)) || !(arg instanceof SelectableItem))
			return;
		AuditGroup group = (AuditGroup) ((SelectableItem<?, ?>) arg).value;
		// A null group leaves the check's previous result on screen.
		if (group != null) {
			myGroups.put(group.getOwner().getAuditId(), group);
			showGroups();
		}
	}

	void showGroups() {
		myShownGroups.clear();
		myShownGroups.addAll(myGroups.values());
		myAuditAdapter.notifyDataSetChanged();
	}

	/** Fills a status row: mark, title and (HTML) subtitle. */
	View bindRow(View view, ViewGroup parent, String title, String subtitle, int mark) {
		// convertView is reused when given. All three fields are set on every call, so a recycled
		// row shows no stale data; a null subtitle becomes empty text.
		if (view == null)
			view = getLayoutInflater().inflate(R.layout.securityaudit_row, parent, false);
		((TextView) view.findViewById(R.id.textViewAuditTitle)).setText(title);
		((TextView) view.findViewById(R.id.textViewAuditSubtitle)).setText(subtitle != null ? Html.fromHtml(subtitle) : "");
		((ImageView) view.findViewById(R.id.imageViewAuditStatus)).setImageResource(mark);
		return view;
	}

	class AuditListAdapter extends BaseExpandableListAdapter {

		public int getGroupCount() {
			return myShownGroups.size();
		}

		public int getChildrenCount(int groupPosition) {
			AuditGroup details = getGroup(groupPosition).getDetails();
			// A header with no details has no children.
			return details != null ? details.getItems().size() : 0;
		}

		/** The check's header row. */
		public AuditItem getGroup(int groupPosition) {
			// The first item of each group is its header, so every shown group needs at least one
			// item.
			return myShownGroups.get(groupPosition).getItems().get(0);
		}

		public AuditItem getChild(int groupPosition, int childPosition) {
			return getGroup(groupPosition).getDetails().getItems().get(childPosition);
		}

		public long getGroupId(int groupPosition) {
			// Ids are positions and hasStableIds is false, since myShownGroups is rebuilt on each
			// result.
			return groupPosition;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public boolean hasStableIds() {
			return false;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			AuditItem item = getGroup(groupPosition);
			// A null status is shown with the neutral mark.
			AuditStatus status = item.getStatus() != null ? item.getStatus() : AuditStatus.Neutral;
			// The header's subtitle is the owning check's summary, not the item's own subtitle.
			return bindRow(convertView, parent, item.getTitle(), myShownGroups.get(groupPosition).getOwner().getSummary(), SecurityAudit.iconFor(status));
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			AuditItem item = getChild(groupPosition, childPosition);
			View view = bindRow(convertView, parent, item.getTitle(), item.getSubtitle(), item.getStatusIconId());
			// An item's own icon replaces the status mark set by bindRow.
			if (item.getIcon() != null)
				((ImageView) view.findViewById(R.id.imageViewAuditStatus)).setImageDrawable(item.getIcon());
			return view;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable for onChildClick to fire.
			return true;
		}
	}

	/** Keeps one of TaskManager's lists (0 processes, 1 services, 2 tasks) and shows all three. */
	class ProcessListener implements ResultListener {
		final int myKind;

		ProcessListener(int kind) {
			myKind = kind;
		}

		@Override
		public void onResult(final ProcessInfo[] result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only this kind's slot is replaced, then the adapter is rebuilt from all
					// three slots in the order processes, services, tasks, skipping empty slots.
					myProcesses[myKind] = result;
					myProcessAdapter.clear();
					for (ProcessInfo[] list : myProcesses) {
						for (int i = 0; list != null && i < list.length; i++)
							myProcessAdapter.add(list[i]);
					}
				}
			});
		}
	}

	class ProcessListAdapter extends ArrayAdapter<ProcessInfo> {
		ProcessListAdapter() {
			// The layout is only nominal; getView builds each row itself through bindRow.
			super(SecurityAuditActivity.this, R.layout.securityaudit_row);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProcessInfo process = getItem(position);
			// Every process gets the neutral mark and its PSS memory in the subtitle, unless it
			// has its own icon.
			View view = bindRow(convertView, parent, process.getName(), getString(R.string.SecurityAudit_Process_Memory, process.getMemoryPss()), R.drawable.audit_status_neutral);
			if (process.getIcon() != null)
				((ImageView) view.findViewById(R.id.imageViewAuditStatus)).setImageBitmap(process.getIcon());
			return view;
		}
	}
}
