/*
 * Holds one selectable section entry: a name, a checked flag and four string fields, all set by
 * the constructor and changed through plain setters.
 */
package ws.norrifen.rsaeljwal.util;

public class allSectionObject {
	
	private String name="";
	/**
	 * The only non-string field; even the count in groupCount is kept as a string.
	 */
	private boolean isChecked=false;
	private String objectKindsOLC="";
	private String groupCount="";
	private String groupID="";
	private String selectionOnlineNo="";
	/**
	 * The field defaults are replaced by the arguments, so a null argument leaves that field null
	 * rather than empty.
	 */
	public allSectionObject(String name, boolean isChecked,String objectKindsOLC,String groupCount,String groupID,String selectionOnlineNo) {
		super();
		this.name = name;
		this.isChecked = isChecked;
		this.objectKindsOLC=objectKindsOLC;
		this.groupCount=groupCount;
		// These setters only assign, so this gives the same result as direct assignment.
		setGroupID(groupID);
		setSelectionOnlineNo(selectionOnlineNo);
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public String getObjectKindsOLC() {
		return objectKindsOLC;
	}
	public void setObjectKindsOLC(String objectKindsOLC) {
		this.objectKindsOLC = objectKindsOLC;
	}
	public String getGroupCount() {
		return groupCount;
	}
	public void setGroupCount(String groupCount) {
		this.groupCount = groupCount;
	}
	public String getGroupID() {
		return groupID;
	}
	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}
	public String getSelectionOnlineNo() {
		return selectionOnlineNo;
	}
	public void setSelectionOnlineNo(String selectionOnlineNo) {
		this.selectionOnlineNo = selectionOnlineNo;
	}
	
	

}
