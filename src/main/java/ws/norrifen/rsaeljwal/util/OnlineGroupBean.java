package ws.norrifen.rsaeljwal.util;

/**
 * One online group of the account: the server's group id, its name and its member count.
 */
public class OnlineGroupBean {
	private String groupId;
	private String groupName;
	private int groupCount;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getGroupCount() {
		return groupCount;
	}

	public void setGroupCount(int groupCount) {
		this.groupCount = groupCount;
	}
}
