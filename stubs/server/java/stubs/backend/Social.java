/*
 * Social area of the backend stand-in: dynamics, post bars, activities, friends, groups.
 * Post bars and their pinned posts come from backend/social.json; everything else is what the app's users create.
 * Field types follow the screens that read them: the same flag is a JSON string on one path and a
 * number on another where the screen that reads it compares it so.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubs.backend.BackendServer.map;
import static stubs.backend.BackendServer.now;

final class Social {

    private static final int PAGE = 10;

    /** A comment on a dynamic or a reply in a post bar; to = the addressee, null for a plain comment. */
    static final class Reply {
        final int id;
        final Accounts.User from, to;
        final String content, referId;
        final long time = now();

        Reply(int id, Accounts.User from, Accounts.User to, String content, String referId) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.content = content;
            this.referId = referId;
        }
    }

    /** A dynamic (forumId 0) or a post bar post. */
    static final class Tweet {
        final int id, forumId;
        final Accounts.User user;
        final String text;
        final JsonArray images;
        final long time = now();
        final Set<Accounts.User> praises = new LinkedHashSet<>();
        final List<Reply> replies = new ArrayList<>();

        Tweet(int id, int forumId, Accounts.User user, String text, JsonArray images) {
            this.id = id;
            this.forumId = forumId;
            this.user = user;
            this.text = text;
            this.images = images;
        }
    }

    static final class Forum {
        final int id;
        final String title, image;
        final long time;
        final Set<Accounts.User> members = new LinkedHashSet<>();
        final List<Map<String, Object>> top = new ArrayList<>();

        Forum(int id, String title, String image, long time) {
            this.id = id;
            this.title = title;
            this.image = image;
            this.time = time;
        }
    }

    static final class Event {
        final int id;
        final Accounts.User user;
        final String title, address, text, image;
        final int limit;
        final long start, end, deadline, time = now();
        final Set<Accounts.User> people = new LinkedHashSet<>();

        Event(int id, Accounts.User user, String title, String address, String text, String image, int limit, long start, long end, long deadline) {
            this.id = id;
            this.user = user;
            this.title = title;
            this.address = address;
            this.text = text;
            this.image = image;
            this.limit = limit;
            this.start = start;
            this.end = end;
            this.deadline = deadline;
        }
    }

    static final class Group {
        final int id;
        final String groupId;
        final Accounts.User owner;
        String name, describe, photo;
        final long time = now();
        final Set<Accounts.User> members = new LinkedHashSet<>();

        Group(int id, Accounts.User owner, String name, String describe, String photo) {
            this.id = id;
            this.groupId = String.valueOf(1460000000L + id);
            this.owner = owner;
            this.name = name;
            this.describe = describe;
            this.photo = photo;
            members.add(owner);
        }
    }

    private final BackendServer server;
    private final List<Tweet> tweets = new ArrayList<>();
    /** The post bars' pinned posts (from the data file, by the bar's admin), opened, praised and replied to like any post. */
    private final List<Tweet> pinned = new ArrayList<>();
    private final List<Forum> forums = new ArrayList<>();
    private final List<Event> events = new ArrayList<>();
    private final List<Group> groups = new ArrayList<>();
    /** Friendships both ways: user -> friends; remarks: user -> (friend -> remark); requests: addressee -> (sender -> note). */
    private final Map<Accounts.User, Set<Accounts.User>> friends = new LinkedHashMap<>();
    private final Map<Accounts.User, Map<Accounts.User, String>> remarks = new LinkedHashMap<>();
    private final Map<Accounts.User, Map<Accounts.User, String>> requests = new LinkedHashMap<>();
    private int lastId;

    Social(BackendServer server) {
        this.server = server;
        JsonObject data = BackendServer.read("social.json");
        Accounts.User admin = new Accounts.User("0", "");
        admin.nickname = data.get("admin").getAsString();
        for (JsonElement e : data.getAsJsonArray("forums")) {
            JsonObject f = e.getAsJsonObject();
            Forum forum = new Forum(forums.size() + 1, f.get("title").getAsString(), server.fileUrl(f.get("image").getAsString()), f.get("create_time").getAsLong());
            for (JsonElement t : f.getAsJsonArray("top")) {
                Tweet post = new Tweet(nextId(), forum.id, admin, t.getAsJsonObject().get("text").getAsString(), new JsonArray());
                pinned.add(post);
                forum.top.add(map("postid", String.valueOf(post.id), "title", t.getAsJsonObject().get("title").getAsString(),
                        "content", content(post), "nickname", admin.nickname, "photo", "", "forum_title", forum.title));
            }
            forums.add(forum);
        }
        server.route("/sns/tweetTwo/index", this::tweetIndex);
        server.route("/sns/tweetTwo/sendTweet", this::sendTweet);
        server.route("/sns/tweet/pointTop", r -> praiseTweet(r, true));
        server.route("/sns/tweet/deleteTop", r -> praiseTweet(r, false));
        server.route("/sns/tweetTwo/speakTweet", this::speakTweet);
        server.route("/sns/tweetTwo/infoDetial", this::tweetDetail);
        server.route("/sns/tweet/deleteTweet", this::deleteTweet);
        server.route("/sns/forum/getForum", this::forumList);
        server.route("/sns/forum/addForum", r -> follow(r, true));
        server.route("/sns/forum/unaddForum", r -> follow(r, false));
        server.route("/sns/forum/index", r -> forumPosts(r, true));
        server.route("/sns/forum/more", r -> forumPosts(r, false));
        server.route("/sns/forum/add", this::addPost);
        server.route("/sns/forum/praise", r -> praisePost(r, true));
        server.route("/sns/forum/unpraise", r -> praisePost(r, false));
        server.route("/sns/forum/detail", this::postDetail);
        server.route("/sns/forum/reply", this::replyPost);
        server.route("/sns/forum/delete", this::deletePost);
        server.route("/sns/event/index", this::eventList);
        server.route("/sns/event/eventDetail", this::eventDetail);
        server.route("/sns/event/register", r -> join(r, true));
        server.route("/sns/event/cancel", r -> join(r, false));
        server.route("/sns/event/sendEvent", this::sendEvent);
        server.route("/sns/hxfriendTwo/showMyfriends", this::friendList);
        server.route("/sns/hxfriendTwo/delFriend", this::deleteFriend);
        server.route("/sns/hxfriendTwo/searchUser", this::searchUser);
        server.route("/sns/hxfriendTwo/getUserinfo", this::userInfo);
        server.route("/sns/hxfriendTwo/upRemark", this::remark);
        server.route("/sns/hxfriendTwo/addFriend", this::addFriend);
        server.route("/sns/hxfriendTwo/getNearusers", this::nearUsers);
        server.route("/sns/hxgroupTwo/makeGroup", this::makeGroup);
        server.route("/sns/hxgroupTwo/getNeargroups", this::nearGroups);
        server.route("/sns/hxgroupTwo/searchGroups", this::searchGroups);
        server.route("/sns/hxgroupTwo/getGroupinfo", this::groupInfo);
        server.route("/sns/hxgroupTwo/deleteGroup", this::deleteGroup);
        server.route("/sns/hxgroupTwo/removeGroupUser", this::removeMember);
        server.route("/sns/hxgroupTwo/upGroupInfo", this::updateGroup);
        server.route("/sns/hxgroupTwo/inviteUserlist", this::inviteList);
        server.route("/sns/hxgroupTwo/joinGroup", this::joinGroup);
        server.route("/sns/hxgroupTwo/myJoingroups", this::myGroups);
        server.route("/chat/group", this::chatGroup);
    }

    private int nextId() {
        return ++lastId;
    }

    /** The users of the account area, by mobile. */
    private Map<String, Accounts.User> users() {
        return server.accounts.byMobile;
    }

    private Accounts.User user(String mobile) {
        Accounts.User u = users().get(mobile);
        if (u == null) throw new BackendServer.Answer(500, "用户不存在");
        return u;
    }

    private Accounts.User userById(String id) {
        for (Accounts.User u : users().values()) if (u.id.equals(id)) return u;
        return null;
    }

    // ---- dynamics ----

    private Tweet tweet(String id, int forumId) {
        for (Tweet t : tweets) if (String.valueOf(t.id).equals(id) && t.forumId == forumId) return t;
        throw new BackendServer.Answer(500, forumId == 0 ? "动态不存在" : "帖子不存在");
    }

    private static Map<String, Object> content(Tweet t) {
        return map("text", t.text, "images", t.images);
    }

    private Map<String, Object> reply(Reply p, Tweet t) {
        return map("replyid", String.valueOf(p.id), "tweetid", String.valueOf(t.id), "create_time", p.time, "userid", p.from.id,
                "content", p.content, "referid", p.referId, "reply_nickname", p.from.nickname, "reply_photo", p.from.photo,
                "to_nickname", p.to == null ? "" : p.to.nickname, "to_photo", p.to == null ? "" : p.to.photo);
    }

    /** The comments of a dynamic as the feed reads them, or an empty array when there are none. */
    private Object replies(Tweet t) {
        if (t.replies.isEmpty()) return new ArrayList<>();
        List<Object> items = new ArrayList<>();
        for (Reply p : t.replies) items.add(reply(p, t));
        return map("items", items);
    }

    Object tweetIndex(BackendServer.Request r) {
        Accounts.User me = r.user();
        String way = r.need("way"), userId = r.param("user_id"), before = r.param("nowTweetid");
        List<Object> page = new ArrayList<>();
        for (int i = tweets.size() - 1; i >= 0 && page.size() < PAGE; i--) {
            Tweet t = tweets.get(i);
            if (t.forumId != 0 || userId != null && !t.user.id.equals(userId)) continue;
            if ("down".equals(way) && before != null && t.id >= Integer.parseInt(before)) continue;
            page.add(map("tweet", map("mobile", t.user.mobile, "tweetid", String.valueOf(t.id), "content", content(t), "referid", "0",
                    "create_time", t.time, "userid", t.user.id, "deleted", "0", "nickname", t.user.nickname, "photo", t.user.photo,
                    "by_me", t.user == me ? "1" : "0"),
                    "reply", replies(t), "top", map("number", t.praises.size(), "is_top", t.praises.contains(me) ? "1" : "0")));
        }
        return page;
    }

    Object sendTweet(BackendServer.Request r) {
        Accounts.User me = r.user();
        JsonArray images = server.uploads(r, "file[]");
        String text = r.param("text");
        if (text == null && images.size() == 0) throw new BackendServer.Answer(500, "请输入动态内容");
        if (images.size() > 9) throw new BackendServer.Answer(500, "最多9张图片");
        tweets.add(new Tweet(nextId(), 0, me, text == null ? "" : text, images));
        return new BackendServer.Done("发布成功");
    }

    Object praiseTweet(BackendServer.Request r, boolean praise) {
        Accounts.User me = r.user();
        Tweet t = tweet(r.need("tweetid"), 0);
        if (praise) t.praises.add(me);
        else t.praises.remove(me);
        return map("nowTopnumber", t.praises.size(), "nowIs_top", t.praises.contains(me) ? "1" : "0");
    }

    /** type "one": a comment on the dynamic; "two": an answer to comment replyid, addressed to userid. */
    Object speakTweet(BackendServer.Request r) {
        Accounts.User me = r.user();
        Tweet t = tweet(r.need("tweetid"), 0);
        String content = r.need("content");
        boolean answer = "two".equals(r.need("type"));
        Accounts.User to = answer ? userById(r.need("userid")) : null;
        t.replies.add(new Reply(nextId(), me, to, content, answer ? r.need("replyid") : ""));
        return map("reply", replies(t), "tweetid", String.valueOf(t.id));
    }

    Object tweetDetail(BackendServer.Request r) {
        Accounts.User me = r.user();
        Tweet t = tweet(r.need("tweetid"), 0);
        List<Object> tops = new ArrayList<>(), replies = new ArrayList<>();
        for (Accounts.User u : t.praises) tops.add(map("top_nickname", u.nickname));
        for (Reply p : t.replies) replies.add(reply(p, t));
        return map("tweetInfo", map("tweetid", String.valueOf(t.id), "content", content(t), "referid", "0", "create_time", t.time,
                "deleted", "0", "nickname", t.user.nickname, "photo", t.user.photo, "userid", t.user.id, "my_nickname", me.nickname,
                "by_me", t.user == me ? 1 : 0), "topInfo", tops, "replyInfo", replies, "is_top", t.praises.contains(me) ? 1 : 0);
    }

    Object deleteTweet(BackendServer.Request r) {
        Tweet t = tweet(r.need("tweetid"), 0);
        if (t.user != r.user()) throw new BackendServer.Answer(500, "只能删除自己的动态");
        tweets.remove(t);
        return null;
    }

    // ---- post bars ----

    private Forum forum(String id) {
        for (Forum f : forums) if (String.valueOf(f.id).equals(id)) return f;
        throw new BackendServer.Answer(500, "贴吧不存在");
    }

    Object forumList(BackendServer.Request r) {
        Accounts.User me = r.user();
        List<Object> mine = new ArrayList<>(), others = new ArrayList<>();
        long today = now() - now() % 86400;
        for (Forum f : forums) {
            int total = 0, todays = 0;
            for (Tweet t : tweets) if (t.forumId == f.id) {
                total++;
                if (t.time >= today) todays++;
            }
            (f.members.contains(me) ? mine : others).add(map("forumid", String.valueOf(f.id), "title", f.title, "create_time", f.time,
                    "total_number", total, "today_number", todays, "add_number", f.members.size(), "image", f.image));
        }
        return map("my_forum", mine, "recommend_forum", others);
    }

    Object follow(BackendServer.Request r, boolean add) {
        Accounts.User me = r.user();
        Forum f = forum(r.need("forumid"));
        if (add) f.members.add(me);
        else f.members.remove(me);
        return map("is_add", f.members.contains(me) ? 1 : 0);
    }

    private Map<String, Object> post(Tweet t, Accounts.User me) {
        long last = t.replies.isEmpty() ? t.time : t.replies.get(t.replies.size() - 1).time;
        return map("postid", String.valueOf(t.id), "forumid", String.valueOf(t.forumId), "userid", t.user.id, "title", forum(String.valueOf(t.forumId)).title,
                "content", content(t), "create_time", t.time, "update_time", t.time, "top_time", 0, "lastreply_time", last,
                "reply_count", t.replies.size(), "praise_count", String.valueOf(t.praises.size()), "del", 0, "nickname", t.user.nickname,
                "photo", t.user.photo, "forum_title", forum(String.valueOf(t.forumId)).title, "is_praise", t.praises.contains(me) ? 1 : 0,
                "do_delete", t.user == me ? 1 : 0);
    }

    /** The newest posts of a post bar (first page with the pinned ones), or those below minpostid. */
    Object forumPosts(BackendServer.Request r, boolean first) {
        Accounts.User me = r.user();
        Forum f = forum(r.need("forumid"));
        int below = first ? Integer.MAX_VALUE : Integer.parseInt(r.need("minpostid"));
        List<Object> info = new ArrayList<>();
        for (int i = tweets.size() - 1; i >= 0 && info.size() < PAGE; i--) {
            Tweet t = tweets.get(i);
            if (t.forumId == f.id && t.id < below) info.add(post(t, me));
        }
        return first ? map("top", f.top, "info", info) : map("info", info);
    }

    Object addPost(BackendServer.Request r) {
        Accounts.User me = r.user();
        Forum f = forum(r.need("forumid"));
        JsonArray images = server.uploads(r, "file[]");
        String text = r.param("text");
        if (text == null && images.size() == 0) throw new BackendServer.Answer(500, "请输入帖子内容");
        tweets.add(new Tweet(nextId(), f.id, me, text == null ? "" : text, images));
        return new BackendServer.Done("发布成功");
    }

    private Tweet post(String id) {
        for (Tweet t : tweets) if (t.forumId != 0 && String.valueOf(t.id).equals(id)) return t;
        for (Tweet t : pinned) if (String.valueOf(t.id).equals(id)) return t;
        throw new BackendServer.Answer(500, "帖子不存在");
    }

    Object praisePost(BackendServer.Request r, boolean praise) {
        Accounts.User me = r.user();
        Tweet t = post(r.need("postid"));
        if (praise) t.praises.add(me);
        else t.praises.remove(me);
        return map("praise_count", t.praises.size());
    }

    private List<Object> postReplies(Tweet t) {
        List<Object> list = new ArrayList<>();
        for (Reply p : t.replies)
            list.add(map("replyid", String.valueOf(p.id), "postid", String.valueOf(t.id), "create_time", p.time, "userid", p.from.id,
                    "userinfo", map("nickname", p.from.nickname, "photo", p.from.photo), "touserid", p.to == null ? "0" : p.to.id,
                    "touserinfo", p.to == null ? new ArrayList<>() : map("nickname", p.to.nickname, "photo", p.to.photo), "content", p.content));
        return list;
    }

    Object postDetail(BackendServer.Request r) {
        Accounts.User me = r.user();
        Tweet t = post(r.need("postid"));
        Map<String, Object> detail = post(t, me);
        detail.put("praise_count", t.praises.size());
        return map("detail", detail, "reply", postReplies(t));
    }

    /** A reply to the post, or to user userid when given. */
    Object replyPost(BackendServer.Request r) {
        Accounts.User me = r.user();
        Tweet t = post(r.need("postid"));
        String to = r.param("userid");
        t.replies.add(new Reply(nextId(), me, to == null ? null : userById(to), r.need("content"), ""));
        return postReplies(t);
    }

    Object deletePost(BackendServer.Request r) {
        Tweet t = post(r.need("postid"));
        if (t.user != r.user()) throw new BackendServer.Answer(500, "只能删除自己的帖子");
        tweets.remove(t);
        return null;
    }

    // ---- activities ----

    private Event event(String id) {
        for (Event e : events) if (String.valueOf(e.id).equals(id)) return e;
        throw new BackendServer.Answer(500, "活动不存在");
    }

    private Map<String, Object> event(Event e, Accounts.User me) {
        return map("eventid", String.valueOf(e.id), "userid", e.user.id, "title", e.title, "address", e.address,
                "content", map("text", e.text, "images", e.image), "person_limit", e.limit, "start_time", e.start, "end_time", e.end,
                "create_time", e.time, "deadline", e.deadline, "attend_count", e.people.size(), "nickname", e.user.nickname,
                "is_join", e.people.contains(me) ? 1 : 0, "by_me", e.user == me ? 1 : 0);
    }

    Object eventList(BackendServer.Request r) {
        Accounts.User me = r.user();
        List<Object> list = new ArrayList<>();
        for (int i = events.size() - 1; i >= 0; i--) list.add(event(events.get(i), me));
        return list;
    }

    Object eventDetail(BackendServer.Request r) {
        Accounts.User me = r.user();
        Event e = event(r.need("eventid"));
        List<Object> people = new ArrayList<>();
        for (Accounts.User u : e.people) {
            Personal.Profile p = server.personal.profile(u);
            people.add(map("nickname", u.nickname, "photo", u.photo, "age", Personal.age(p), "sex", p.sex, "mobile", u.mobile));
        }
        return map("eventDetail", event(e, me), "join_people", people);
    }

    Object join(BackendServer.Request r, boolean join) {
        Accounts.User me = r.user();
        Event e = event(r.need("eventid"));
        if (join) {
            if (now() > e.deadline) throw new BackendServer.Answer(500, "报名已截止");
            if (e.people.size() >= e.limit && !e.people.contains(me)) throw new BackendServer.Answer(500, "报名人数已满");
            e.people.add(me);
        } else e.people.remove(me);
        return null;
    }

    Object sendEvent(BackendServer.Request r) {
        Accounts.User me = r.user();
        long start = Long.parseLong(r.need("start_time")), end = Long.parseLong(r.need("end_time")), deadline = Long.parseLong(r.need("deadline"));
        if (end < start || deadline > start) throw new BackendServer.Answer(500, "活动时间不正确");
        JsonArray images = server.uploads(r, "file[]");
        events.add(new Event(nextId(), me, r.need("title"), r.need("address"), r.param("text") == null ? "" : r.param("text"),
                images.size() == 0 ? "" : images.get(0).getAsString(), Integer.parseInt(r.need("person_limit")), start, end, deadline));
        return new BackendServer.Done("发布成功");
    }

    // ---- friends ----

    private Set<Accounts.User> friends(Accounts.User u) {
        if (!friends.containsKey(u)) friends.put(u, new LinkedHashSet<Accounts.User>());
        return friends.get(u);
    }

    private static <K, V> Map<K, V> of(Map<Accounts.User, Map<K, V>> all, Accounts.User u) {
        if (!all.containsKey(u)) all.put(u, new LinkedHashMap<K, V>());
        return all.get(u);
    }

    /** A user as the lists show one, with the signature the user set in the personal centre. */
    private Map<String, Object> person(Accounts.User u) {
        return map("userid", u.id, "mobile", u.mobile, "photo", u.photo, "nickname", u.nickname, "signature", server.personal.profile(u).signature);
    }

    Object friendList(BackendServer.Request r) {
        List<Object> list = new ArrayList<>();
        for (Accounts.User u : friends(r.user())) list.add(person(u));
        return list;
    }

    Object deleteFriend(BackendServer.Request r) {
        Accounts.User me = r.user(), other = user(r.need("mobile"));
        if (!friends(me).remove(other)) throw new BackendServer.Answer(500, "对方不是你的好友");
        friends(other).remove(me);
        return null;
    }

    /** Users whose mobile or nickname contains the text. */
    Object searchUser(BackendServer.Request r) {
        Accounts.User me = r.user();
        String text = r.param("searchInfo");
        if (text == null) throw new BackendServer.Answer(500, "请输入搜索内容");
        List<Object> list = new ArrayList<>();
        for (Accounts.User u : users().values())
            if (u.mobile.contains(text) || u.nickname.contains(text)) {
                Map<String, Object> m = person(u);
                m.put("is_friend", friends(me).contains(u) ? 1 : 0);
                list.add(m);
            }
        return list;
    }

    Object userInfo(BackendServer.Request r) {
        Accounts.User me = r.user(), u = user(r.need("mobile"));
        JsonArray images = new JsonArray();
        for (int i = tweets.size() - 1; i >= 0 && images.size() < 4; i--)
            if (tweets.get(i).user == u && tweets.get(i).forumId == 0) images.addAll(tweets.get(i).images);
        String remark = of(remarks, me).get(u);
        Personal.Profile p = server.personal.profile(u);
        return map("age", Personal.age(p), "nickname", u.nickname, "sex", p.sex, "birthday", p.birthday, "remark", remark == null ? "" : remark,
                "twitter_imgs", images, "zone_name", server.accounts.zoneName(u.zoneId), "userid", u.id, "is_friend", friends(me).contains(u) ? 1 : 0,
                "signature", p.signature, "photo", u.photo);
    }

    /** A remark name for friend f_id (a user id); an empty remark clears it. */
    Object remark(BackendServer.Request r) {
        Accounts.User me = r.user(), u = userById(r.need("f_id"));
        if (u == null || !friends(me).contains(u)) throw new BackendServer.Answer(500, "对方不是你的好友");
        String remark = r.param("remark");
        if (remark == null) of(remarks, me).remove(u);
        else of(remarks, me).put(u, remark);
        return null;
    }

    /** A friend request with a note; a request to someone who already asked me makes us friends. */
    Object addFriend(BackendServer.Request r) {
        Accounts.User me = r.user(), u = user(r.need("mobile"));
        if (u == me) throw new BackendServer.Answer(500, "不能添加自己为好友");
        if (friends(me).contains(u)) throw new BackendServer.Answer(500, "你们已经是好友了");
        if (of(requests, me).remove(u) != null) {
            friends(me).add(u);
            friends(u).add(me);
        } else of(requests, u).put(me, r.param("reason") == null ? "" : r.param("reason"));
        return null;
    }

    /** Other users of my zone who are not my friends yet, newest first, 10 a page below user id nowUserid ("0": first page). */
    Object nearUsers(BackendServer.Request r) {
        Accounts.User me = r.user();
        int below = Integer.parseInt(r.need("nowUserid"));
        List<Object> list = new ArrayList<>();
        List<Accounts.User> all = new ArrayList<>(users().values());
        java.util.Collections.reverse(all);
        for (Accounts.User u : all) {
            if (u == me || friends(me).contains(u) || !u.zoneId.equals(me.zoneId) || below > 0 && Integer.parseInt(u.id) >= below || list.size() == PAGE) continue;
            Map<String, Object> m = person(u);
            m.put("age", Personal.age(server.personal.profile(u)));
            m.put("sex", server.personal.profile(u).sex);
            m.put("is_send", of(requests, u).containsKey(me) ? 1 : 0);
            list.add(m);
        }
        return list;
    }

    // ---- groups ----

    private Group group(String groupId) {
        for (Group g : groups) if (g.groupId.equals(groupId)) return g;
        throw new BackendServer.Answer(500, "群组不存在");
    }

    private Map<String, Object> group(Group g) {
        return map("id", String.valueOf(g.id), "group_name", g.name, "groupid", g.groupId, "describe", g.describe, "userid", g.owner.id,
                "photo", g.photo, "now_number", g.members.size());
    }

    /** What the chat service knows of a group the app's server made: its name, owner and members (chat users are mobiles). */
    Object chatGroup(BackendServer.Request r) {
        Group g = group(r.need("groupid"));
        List<String> members = new ArrayList<>();
        for (Accounts.User u : g.members) members.add(u.mobile);
        return map("groupname", g.name, "owner", g.owner.mobile, "members", members);
    }

    Object makeGroup(BackendServer.Request r) {
        Accounts.User me = r.user();
        BackendServer.Upload photo = r.file("file");
        Group g = new Group(nextId(), me, r.need("group_name"), r.need("describe"), photo == null ? "" : server.store(photo));
        groups.add(g);
        return map("groupid", g.groupId);
    }

    /** Groups I am not in, newest first, 10 a page below number nowGroupid ("0": first page). */
    Object nearGroups(BackendServer.Request r) {
        Accounts.User me = r.user();
        int below = Integer.parseInt(r.need("nowGroupid"));
        List<Object> list = new ArrayList<>();
        for (int i = groups.size() - 1; i >= 0 && list.size() < PAGE; i--) {
            Group g = groups.get(i);
            if (!g.members.contains(me) && (below == 0 || g.id < below)) list.add(group(g));
        }
        return list;
    }

    Object searchGroups(BackendServer.Request r) {
        r.user();
        String text = r.param("searchInfo");
        if (text == null) throw new BackendServer.Answer(500, "请输入搜索内容");
        List<Object> list = new ArrayList<>();
        for (Group g : groups) if (g.name.contains(text) || String.valueOf(g.id).equals(text) || g.groupId.equals(text)) list.add(group(g));
        return list;
    }

    /** A group with its members, the owner first (by_me = 1 marks the owner). */
    Object groupInfo(BackendServer.Request r) {
        Accounts.User me = r.user();
        Group g = group(r.need("groupid"));
        List<Object> members = new ArrayList<>();
        for (Accounts.User u : g.members) {
            Map<String, Object> m = person(u);
            m.put("by_me", u == g.owner ? 1 : 0);
            members.add(m);
        }
        Map<String, Object> m = group(g);
        m.put("create_time", g.time);
        m.put("menbers", members);
        m.put("count", g.members.size());
        m.put("is_master", g.owner == me ? 1 : 0);
        return m;
    }

    Object deleteGroup(BackendServer.Request r) {
        Group g = group(r.need("groupid"));
        if (g.owner != r.user()) throw new BackendServer.Answer(500, "只有群主可以解散群组");
        groups.remove(g);
        return null;
    }

    /** The owner removes member mobile; without a mobile I leave the group. */
    Object removeMember(BackendServer.Request r) {
        Accounts.User me = r.user();
        Group g = group(r.need("groupid"));
        String mobile = r.param("mobile");
        Accounts.User u = mobile == null ? me : user(mobile);
        if (u != me && g.owner != me) throw new BackendServer.Answer(500, "只有群主可以移除成员");
        if (u == g.owner) throw new BackendServer.Answer(500, "群主不能退出群组");
        if (!g.members.remove(u)) throw new BackendServer.Answer(500, "该用户不在群组中");
        return null;
    }

    Object updateGroup(BackendServer.Request r) {
        Group g = group(r.need("groupid"));
        if (g.owner != r.user()) throw new BackendServer.Answer(500, "只有群主可以修改群介绍");
        g.describe = r.need("describe");
        return new BackendServer.Done("修改成功");
    }

    /** My friends who are not in the group yet. */
    Object inviteList(BackendServer.Request r) {
        Group g = group(r.need("groupid"));
        List<Object> list = new ArrayList<>();
        for (Accounts.User u : friends(r.user())) if (!g.members.contains(u)) list.add(person(u));
        return list;
    }

    /** Members of the group add friends of theirs, the owner anyone (an application agreed to): mobile = "m1,m2,...". */
    Object joinGroup(BackendServer.Request r) {
        Accounts.User me = r.user();
        Group g = group(r.need("groupid"));
        if (!g.members.contains(me)) throw new BackendServer.Answer(500, "你不在该群组中");
        for (String mobile : r.need("mobile").split(",")) {
            Accounts.User u = user(mobile.trim());
            if (g.owner != me && !friends(me).contains(u)) throw new BackendServer.Answer(500, "只能邀请好友");
            g.members.add(u);
        }
        return null;
    }

    Object myGroups(BackendServer.Request r) {
        Accounts.User me = r.user();
        List<Object> mine = new ArrayList<>(), others = new ArrayList<>();
        for (Group g : groups) if (g.members.contains(me)) (g.owner == me ? mine : others).add(group(g));
        return map("by_me", mine, "noby_me", others);
    }
}
