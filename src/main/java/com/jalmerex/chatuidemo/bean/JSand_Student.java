/*
 * A child record with nested class and smart card data. Gson reads it from the login reply,
 * LoginActivity saves it back as JSON under the AppConfig key childs, and AppContext reloads it at
 * startup. MapActivity looks up children by id and shows gps as the position text.
 */
package com.jalmerex.chatuidemo.bean;

import java.io.Serializable;

/**
 * 学生（孩子）；gps 为 "lat,lng"
 */
public class JSand_Student implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * MapActivity compares String.valueOf(id) with the studentId extra, so id 42 matches only the
	 * exact text "42".
	 */
	private long id;
	private String name;
	private int sex;
	/**
	 * MapActivity shows this as is; null or empty gives the no-position text instead.
	 */
	private String gps;
	/**
	 * JXZXSchoolFragment sends this as the school filter for the current child.
	 */
	private long schoolId;
	private String schoolName;
	private String tel;
	private ClassEntity classEntity;
	private SmartCard smartCard;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getGps() {
		return gps;
	}

	public void setGps(String gps) {
		this.gps = gps;
	}

	public long getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(long schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public ClassEntity getClassEntity() {
		return classEntity;
	}

	public void setClassEntity(ClassEntity classEntity) {
		this.classEntity = classEntity;
	}

	public SmartCard getSmartCard() {
		return smartCard;
	}

	public void setSmartCard(SmartCard smartCard) {
		this.smartCard = smartCard;
	}

	/**
	 * Nested classes are Serializable too, because Java serialization of a student also writes
	 * them.
	 */
	public static class ClassEntity implements Serializable {

		private static final long serialVersionUID = 1L;
		private long id;
		private String uuid;
		private String name;
		private String groupId;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getUuid() {
			return uuid;
		}

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getGroupId() {
			return groupId;
		}

		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}
	}

	/**
	 * Static nested, so Gson can build it without an enclosing student.
	 */
	public static class SmartCard implements Serializable {

		private static final long serialVersionUID = 1L;
		private String mid;
		private int type;

		public String getMid() {
			return mid;
		}

		public void setMid(String mid) {
			this.mid = mid;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}
}
