/*
 * Drives TeamMembersActivity, reached from the home screen. Saving needs a job role, and a name
 * matching an existing member in any letter case is refused. Choosing a member loads its name and
 * role for editing, and saving writes the new name and role. After each change, jsaFormTeam opens
 * the JSA form from home to confirm that its team list follows the stored rows. A second test
 * seeds a member created by another user and checks that delete is refused.
 */
package com.valsabex.tst.mobile;

import static com.valsabex.tst.SharedSteps.entries;
import static com.valsabex.tst.SharedSteps.rows;
import static com.valsabex.tst.SharedSteps.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.valsabex.tst.R;
import com.valsabex.tst.database.TeamMemberDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** TeamMembersActivity: the team members and their job roles. */
@RunWith(RobolectricTestRunner.class)
public class TeamMembersTest extends CompanyScreens {

	private static List<String> jsaFormTeam() {
		// Opens a new form on each call, so the team list is read again after the latest change.
		JSACreateActivity form = fromHome(R.id.buttonOne, JSACreateActivity.class);
		return rows((ListView) form.findViewById(R.id.lv_team_members), R.id.team_member_name);
	}

	@Test
	public void addRenameChangeRoleDeleteShownOnJsaForm() {
		TeamMembersActivity t = fromHome(R.id.buttonFive, TeamMembersActivity.class);
		Spinner members = t.findViewById(R.id.spn_team_members);
		Spinner roles = t.findViewById(R.id.spn_roles);
		// Entry 0 is the add-new choice, so a name typed while it is selected creates a member.
		assertEquals("Add New Team Member", entries(members).get(0));

		type(t, "Jane Roe");
		click(t.findViewById(R.id.btn_save_team_member));
		// The role check comes before any save, so nothing is written on this press.
		assertEquals("Please select a Job Role", message());
		choose(roles, "Engineer");
		click(t.findViewById(R.id.btn_save_team_member));
		assertEquals("Team Member Successfully Saved", message());
		assertEquals("Engineer", value("SELECT r.name FROM tblTeamMember m, tblJobRole r WHERE r.id=m.role_id AND m.name='Jane Roe'"));

		type(t, "JANE ROE");
		choose(roles, "Visitor");
		click(t.findViewById(R.id.btn_save_team_member));
		// Differs from the saved name only in case, which is enough for the duplicate refusal.
		assertTrue(message().startsWith("You already have that name in the Database."));

		choose(members, "Jane Roe");
		// Choosing a member fills both the name field and the role spinner from the stored row.
		assertEquals("Jane Roe", ((EditText) t.findViewById(R.id.edt_selected_name)).getText().toString());
		assertEquals("Engineer", String.valueOf(roles.getSelectedItem()));
		type(t, "Jane Doe");
		choose(roles, "Supervisor");
		click(t.findViewById(R.id.btn_save_team_member));
		assertEquals("Team Member Successfully Saved", message());
		assertEquals("Supervisor", value("SELECT r.name FROM tblTeamMember m, tblJobRole r WHERE r.id=m.role_id AND m.name='Jane Doe'"));
		// The old name is gone from the form, so the save updated the row instead of adding a
		// second one.
		List<String> team = jsaFormTeam();
		assertTrue(team.contains("Jane Doe"));
		assertFalse(team.contains("Jane Roe"));

		choose(members, "Jane Doe");
		click(t.findViewById(R.id.btn_delete_team_member));
		// Delete waits for a confirmation, and the message is checked only after it.
		confirm();
		assertEquals("Team Member Successfully deleted!", message());
		assertFalse(entries(members).contains("Jane Doe"));
		assertFalse(jsaFormTeam().contains("Jane Doe"));
	}

	@Test
	public void deleteRefusedWithoutPermission() {
		// The creator column names a user other than the one signed in, which is what the refusal
		// below depends on.
		new TeamMemberDao(RuntimeEnvironment.getApplication()).insertData("srv1", "Their Man", "1",
				"2020-01-01T00:00:00.000Z", "Yes", "-1", "someone-else", "-1");
		TeamMembersActivity t = Robolectric.buildActivity(TeamMembersActivity.class).setup().get();
		choose((Spinner) t.findViewById(R.id.spn_team_members), "Their Man");
		click(t.findViewById(R.id.btn_delete_team_member));
		assertEquals("Delete Failed", title());
		assertEquals("You do not have permission to delete this item!", message());
		// The refused delete leaves the row at status 'A'.
		assertEquals("A", value("SELECT status FROM tblTeamMember WHERE name='Their Man'"));
	}
}
