package com.solmeza.ztx.hx.domain;

import java.io.Serializable;

/**
 * A friend invitation or a group application, as stored by InviteMessageDao. groupId is null for
 * a friend invitation.
 */
public class InviteMessage implements Serializable {
	private int id;
	private String from;
	private long time;
	private String reason;
	private InviteMessageStatus status;
	private String groupId;
	private String groupName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InviteMessageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMessageStatus status) {
		this.status = status;
	}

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

	/**
	 * Stored by ordinal, so the order of the constants is the storage format.
	 */
	public enum InviteMessageStatus {
		BEINVITEED, BEAPPLYED, BEAGREED, AGREED, REFUSED, BEREFUSED, APPLY
	}
}
