package ws.norrifen.rsaeljwal.adapters;

/**
 * One section header of the recipient lists: its title, its kind ("1" local groups, "2" online
 * groups, "3" contacts) and a count the header adapters read (the contact header shows its
 * select-all box only for 0).
 */
public class ProfileHeaderList {

	private String groupName;
	private String groupType;
	private int guidesCount;

	public ProfileHeaderList(String groupName, String groupType, int guidesCount) {
		this.groupName = groupName;
		this.groupType = groupType;
		this.guidesCount = guidesCount;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGroupType() {
		return groupType;
	}

	public int getGuidesCount() {
		return guidesCount;
	}
}
