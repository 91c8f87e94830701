// Stand-in for the Easemob chat SDK (com.easemob): groups of this device. The app's server
// creates groups and registers their name and owner with the chat service; this stand-in asks
// the backend stand-in for them (GET <ztx.server>/chat/group?groupid=..., the system property
// the app reads too) and sends an application to join to the owner (EMChatManager.invite).
// A group message goes to the members the server registered (the same answer lists them) and to
// those the stand-in learns on its own (an accepted application, or a message written in the
// group). All users of the device share one file,
// <files dir>/easemob/groups.json ({group id: {"members": [...], "applicants": [...]}}), read
// back by loadAllGroups.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
    private static final EMGroupManager INSTANCE = new EMGroupManager();

    private final Map<String, EMGroup> groups = new HashMap<String, EMGroup>();
    GroupChangeListener listener;

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    public synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    public synchronized void applyJoinToGroup(String groupId, String reason) throws EaseMobException {
        String user = EMChatManager.getInstance().checkLogin();
        EMGroup group = obtain(groupId);
        if (!group.applicants.contains(user))
            group.applicants.add(user);
        save();
        try {
            JSONObject registered = registered(groupId);
            EMChatManager.getInstance().invite(registered.getString("owner"), new JSONObject().put("from", user)
                    .put("group", groupId).put("groupname", registered.getString("groupname")).put("reason", reason));
        } catch (Exception e) {
            throw new EaseMobException(e.toString());
        }
    }

    public void addGroupChangeListener(GroupChangeListener listener) {
        this.listener = listener;
        EMChatManager.getInstance().deliverInvitations();
    }

    /**
     * Makes user a member; the current user, who accepts, is one as well.
     */
    public synchronized void acceptApplication(String user, String groupId) throws EaseMobException {
        String owner = EMChatManager.getInstance().checkLogin();
        EMGroup group = obtain(groupId);
        group.applicants.remove(user);
        for (String member : new String[] { owner, user }) {
            if (!group.members.contains(member))
                group.members.add(member);
        }
        save();
    }

    public synchronized void declineApplication(String user, String groupId, String reason)
            throws EaseMobException {
        EMChatManager.getInstance().checkLogin();
        obtain(groupId).applicants.remove(user);
        save();
    }

    /**
     * Adds a member and returns the members.
     */
    synchronized List<String> addMember(String groupId, String user) {
        EMGroup group = obtain(groupId);
        if (!group.members.contains(user)) {
            group.members.add(user);
            try {
                save();
            } catch (EaseMobException e) {
                throw new IllegalStateException(e);
            }
        }
        return new ArrayList<String>(group.members);
    }

    public synchronized void loadAllGroups() {
        groups.clear();
        File file = new File(EMChatManager.getInstance().getDir(), "groups.json");
        if (!file.exists())
            return;
        try {
            JSONObject stored = new JSONObject(new String(EMChatManager.read(file), "UTF-8"));
            for (Iterator<String> ids = stored.keys(); ids.hasNext();) {
                String id = ids.next();
                EMGroup group = obtain(id);
                JSONArray members = stored.getJSONObject(id).getJSONArray("members");
                JSONArray applicants = stored.getJSONObject(id).getJSONArray("applicants");
                for (int i = 0; i < members.length(); i++) {
                    group.members.add(members.getString(i));
                }
                for (int i = 0; i < applicants.length(); i++) {
                    group.applicants.add(applicants.getString(i));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The group's members as the app's server registered them; none for a group it does not know.
     */
    static List<String> registeredMembers(String groupId) throws Exception {
        List<String> list = new ArrayList<String>();
        JSONArray members;
        try {
            members = registered(groupId).getJSONArray("members");
        } catch (EaseMobException unknown) {
            return list;
        }
        for (int i = 0; i < members.length(); i++)
            list.add(members.getString(i));
        return list;
    }

    /**
     * The group's name, owner and members as the app's server registered them.
     */
    private static JSONObject registered(String groupId) throws Exception {
        URL url = new URL(System.getProperty("ztx.server", "http://127.0.0.1:8080") + "/chat/group?groupid="
                + URLEncoder.encode(groupId, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;)
                body.write(buffer, 0, n);
            JSONObject answer = new JSONObject(body.toString("UTF-8"));
            if (answer.getInt("code") != 200)
                throw new EaseMobException(answer.optString("message"));
            return answer.getJSONObject("data");
        } finally {
            connection.disconnect();
        }
    }

    private EMGroup obtain(String groupId) {
        EMGroup group = groups.get(groupId);
        if (group == null) {
            group = new EMGroup(groupId);
            groups.put(groupId, group);
        }
        return group;
    }

    private void save() throws EaseMobException {
        try {
            JSONObject stored = new JSONObject();
            for (EMGroup group : groups.values()) {
                stored.put(group.groupId, new JSONObject().put("members", new JSONArray(group.members))
                        .put("applicants", new JSONArray(group.applicants)));
            }
            EMChatManager.write(new File(EMChatManager.getInstance().getDir(), "groups.json"),
                    stored.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            throw new EaseMobException(e.toString());
        }
    }
}
