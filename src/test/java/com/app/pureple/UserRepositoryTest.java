/*
 * Exercises UserRepository's user, follow, image-property and message calls against
 * FirebaseFirestore, FirebaseAuth and FirebaseMessaging, reading answers through Results.
 * Repository callbacks may be posted to the main looper, so Results.get and the helpers idle it
 * before reading. signIn sets the user that repository calls act for, and every id a test uses is
 * built from its own random id.
 */
package com.app.pureple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.app.pureple.data.models.EntityModel;
import com.app.pureple.data.models.FilterModel;
import com.app.pureple.data.models.MessageModel;
import com.app.pureple.data.models.UserCategoryModel;
import com.app.pureple.data.models.UserModel;
import com.app.pureple.firebase.firebase_repo.UserRepository;
import com.app.pureple.utils.App;
import com.app.pureple.utils.Utility;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UserRepositoryTest {

    private final UserRepository repository = new UserRepository();
    private final Results results = new Results();
    /** The in-memory store outlives a test, so each test works under ids of its own. */
    private final String id = UUID.randomUUID().toString();

    @Test
    public void createdUserIsReadBackAndUnknownUserCallsNothing() {
        repository.createUser(user(id, "ann" + id, false));
        repository.getUser(id, results);
        repository.getUser("unknown" + id, results);

        UserModel stored = (UserModel) results.get("userById");
        assertEquals("ann" + id, stored.getUsername());
        // The unknown id is expected to produce no listener call at all, not even onFailed, so
        // only one call is recorded.
        assertEquals(1, results.calls.size());
    }

    @Test
    public void updateUserStoresTokenOfExistingUserOnly() {
        repository.createUser(user(id, "ann", false));
        repository.updateUser(id, "token-1");
        // Updating an id with no user is expected to create nothing, so the later lookup still
        // calls nothing.
        repository.updateUser("unknown" + id, "token-2");
        repository.getUser(id, results);
        repository.getUser("unknown" + id, results);

        assertEquals("token-1", ((UserModel) results.get("userById")).getFcmtoken());
        assertEquals(1, results.calls.size());
    }

    @Test
    public void updateUserCommunityMarksSignedInUser() {
        // Signing in first matters: updateUserCommunity takes no id and acts on the signed-in
        // user.
        signIn(id, "ann");
        repository.createUser(user(id, "ann", false));
        repository.updateUserCommunity(true);
        repository.getUser(id, results);

        assertTrue(((UserModel) results.get("userById")).isCommunitycreate());
    }

    @Test
    public void usersByUsernameMatchExactlyOrListCommunityCreators() {
        repository.createUser(user(id, "bob" + id, true));
        repository.createUser(user(id + "b", "bobby" + id, false));
        Map<String, Object> withoutUserid = new HashMap<>();
        withoutUserid.put("username", "bob" + id);
        withoutUserid.put("communitycreate", true);
        // Written straight to the user collection with no userid field, to check that such a
        // document is left out of the creators list.
        FirebaseFirestore.getInstance().collection("user").document(id + "c").set(withoutUserid);

        repository.getUsersByUsername("bob" + id, results);
        // Matching is exact: the bobby user shares the prefix but is not returned.
        assertEquals(Collections.singletonList(id), userids(results.get("users")));

        // A null name is expected to list the users whose communitycreate is true.
        repository.getUsersByUsername(null, results);
        List<String> creators = userids(results.get("users"));
        assertTrue(creators.contains(id));
        assertFalse(creators.contains(id + "b"));
        assertFalse(creators.contains(null));

        ConnectivityManager connectivity = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, App.hasNetwork is false and the call is expected to fail with
        // this message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        repository.getUsersByUsername("bob" + id, results);
        assertEquals("please check your internet connection...", results.get("failed"));
    }

    @Test
    public void followWritesBothSidesSubscribesAndPushesAndUnfollowRemovesThem() throws Exception {
        // Port 0 lets the system pick a free port. The handler records the Authorization header
        // and body of each push and answers 200 with no body.
        HttpServer fcm = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Holds one request, since one push is expected.
        BlockingQueue<String> requests = new ArrayBlockingQueue<>(1);
        fcm.createContext("/fcm/send", exchange -> {
            requests.add(exchange.getRequestHeaders().getFirst("Authorization") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        fcm.start();
        // Utility reads these statics at send time, so the push goes to this local server with
        // this key.
        Utility.FCM_SEND_URL = "http://127.0.0.1:" + fcm.getAddress().getPort() + "/fcm/send";
        Utility.FCM_SERVER_KEY = "test-key";
        signIn("me" + id, "me" + id);
        try {
            repository.createFollowing("follow", "them" + id, "them" + id, results);
            idle();
            assertEquals("follow", results.get("following"));
            // Following is expected to subscribe the follower to the followed user's designs
            // topic.
            assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("them" + id + "-designs"));
            // The push is sent on a background thread, so the test waits up to ten seconds for it.
            String request = requests.poll(10, TimeUnit.SECONDS);
            assertTrue(request, request.startsWith("key=test-key {"));
            // The JSON body starts at the first brace, after the key and a space.
            JSONObject body = new JSONObject(request.substring(request.indexOf('{')));
            assertEquals("/topics/them" + id, body.getString("to"));
            assertEquals("following", body.getJSONObject("data").getString("type"));
            assertEquals("me" + id + " started following you", body.getJSONObject("data").getString("message"));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running.
            fcm.stop(0);
        }
        // Both sides are written: the followed user lists the follower, and the follower lists the
        // followed user.
        assertEquals(Collections.singletonList("me" + id), followers("them" + id));
        assertEquals(Collections.singletonList("them" + id), followings("me" + id));

        // unFollow is expected to remove both entries and report the action name back.
        repository.createFollowing("unFollow", "them" + id, "them" + id, results);
        idle();
        assertEquals("unFollow", results.get("following"));
        assertEquals(Collections.emptyList(), followers("them" + id));
        assertEquals(Collections.emptyList(), followings("me" + id));
    }

    @Test
    public void userFollowingsListFollowersAndFollowings() {
        FirebaseFirestore store = FirebaseFirestore.getInstance();
        // Documents are added out of order to check that followers come back sorted.
        store.collection("followings").document(id).collection("follower").document("zoe").set(new HashMap<>());
        store.collection("followings").document(id).collection("follower").document("amy").set(new HashMap<>());
        store.collection("followings").document(id).collection("following").document("max").set(new HashMap<>());
        // A document in a subcollection under max must not count as a following.
        store.collection("followings").document(id).collection("following").document("max")
                .collection("deeper").document("not-a-following").set(new HashMap<>());

        assertEquals(Arrays.asList("amy", "zoe"), followers(id));
        assertEquals(Collections.singletonList("max"), followings(id));
    }

    @Test
    public void uploadedImageIdsAreListedPerUser() {
        signIn(id, "ann");
        // Added as img-2 then img-1; the listing is expected in sorted order.
        repository.setImageInSmallUpload("img-2", results);
        repository.setImageInSmallUpload("img-1", results);
        repository.getImagesByUser(id, results);
        idle();
        assertEquals(Arrays.asList("img-1", "img-2"), results.get("userImages"));

        // A null user id is expected to reach onFailed with this message.
        repository.getImagesByUser(null, results);
        assertEquals("User id is null", results.get("failed"));
    }

    @Test
    public void imagePropertiesAreStoredUpdatedAndListed() {
        signIn(id, "ann");
        EntityModel entity = new EntityModel();
        // Not Categorized entries are expected to be dropped: colors keep only Red, and a pattern
        // list holding only that entry is stored empty.
        entity.setColors(filters("Red", "Not Categorized"));
        entity.setBrands(filters("Acme"));
        entity.setCategories(filters("Shirt"));
        entity.setOccasions(filters("Party"));
        entity.setSeasons(filters("Summer"));
        entity.setSizes(filters("M"));
        entity.setLocations(filters("Closet"));
        entity.setMaterials(filters("Cotton"));
        entity.setStatuses(filters("Clean"));
        entity.setPatterns(filters("Not Categorized"));
        repository.setImageWithProperty("img-1", entity, results);
        UserCategoryModel stored = categories(id).get(0);
        assertEquals("img-1", stored.getName());
        assertEquals(Collections.singletonList("Red"), stored.getColor());
        // Each plural EntityModel list is expected in the singular field of the stored
        // UserCategoryModel.
        assertEquals(Arrays.asList("Acme", "Shirt", "Party", "Summer", "M", "Closet", "Cotton", "Clean"),
                Arrays.asList(stored.getBrand().get(0), stored.getCategory().get(0), stored.getOccasion().get(0),
                        stored.getSeason().get(0), stored.getSize().get(0), stored.getLocation().get(0),
                        stored.getMaterial().get(0), stored.getStatus().get(0)));
        assertEquals(Collections.emptyList(), stored.getPattern());

        EntityModel changed = new EntityModel();
        changed.setColors(filters("Blue"));
        // An update replaces every property, so brand, which is not set on changed, is expected to
        // come back empty. The never-stored id is expected not to add an entry, so one image stays
        // listed.
        repository.updateImageWithProperty("img-1", changed);
        repository.updateImageWithProperty("img-never-stored", changed);
        List<UserCategoryModel> listed = categories(id);
        assertEquals(1, listed.size());
        assertEquals(Collections.singletonList("Blue"), listed.get(0).getColor());
        assertEquals(Collections.emptyList(), listed.get(0).getBrand());

        // A null user id gives an empty list through onSuccessUserImagesCategory, not a call to
        // onFailed.
        assertEquals(Collections.emptyList(), categories(null));
    }

    @Test
    public void sentMessagesArriveInRecipientsInboxNewestFirst() throws InterruptedException {
        signIn("sender" + id, "sender");
        repository.sendMessage("first", user("reader" + id, "reader" + id, false), results);
        // Sleeps so the two messages get different insert times and the newest-first order is
        // fixed.
        Thread.sleep(5);
        repository.sendMessage("second", user("reader" + id, "reader" + id, false), results);

        // The reader signs in to read its own inbox; the sender's id and name are expected to come
        // from the user signed in at send time.
        signIn("reader" + id, "reader" + id);
        repository.getMessages(results);
        idle();
        @SuppressWarnings("unchecked")
        List<MessageModel> messages = (List<MessageModel>) results.get("messages");
        assertEquals(2, messages.size());
        assertEquals("second", messages.get(0).getMessage());
        assertEquals("first", messages.get(1).getMessage());
        assertEquals("sender" + id, messages.get(1).getSenderuserid());
        assertEquals("sender", messages.get(1).getSenderusername());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void signIn(String uid, String displayName) {
        // Makes this uid and display name the user that repository calls act for.
        FirebaseAuth.getInstance().signIn(new FirebaseUser(uid, displayName));
    }

    private static UserModel user(String userid, String username, boolean communitycreate) {
        UserModel user = new UserModel();
        user.setUserid(userid);
        user.setUsername(username);
        user.setCommunitycreate(communitycreate);
        return user;
    }

    private static List<FilterModel> filters(String... names) {
        List<FilterModel> filters = new ArrayList<>();
        for (String name : names) {
            FilterModel filter = new FilterModel();
            filter.setName(name);
            filters.add(filter);
        }
        return filters;
    }

    /**
     * Casts each entry to UserModel and keeps null userids, so tests can check that none slipped
     * in.
     */
    private static List<String> userids(Object users) {
        List<String> ids = new ArrayList<>();
        for (Object user : (List<?>) users) {
            ids.add(((UserModel) user).getUserid());
        }
        return ids;
    }

    /**
     * getUserFollowings reports both lists; this helper returns the followers one.
     */
    private Object followers(String userId) {
        repository.getUserFollowings(userId, results);
        idle();
        return results.get("followers");
    }

    /**
     * The same call as followers, returning the followings list instead.
     */
    private Object followings(String userId) {
        repository.getUserFollowings(userId, results);
        idle();
        return results.get("followings");
    }

    @SuppressWarnings("unchecked")
    private List<UserCategoryModel> categories(String userId) {
        repository.getUserImagesCategory(userId, results);
        idle();
        return (List<UserCategoryModel>) results.get("imagesCategory");
    }

    /** Records the last value that each listener method received. */
    private static class Results implements UserRepository.OnCompleteListener {

        /**
         * Every callback name in arrival order, so tests can count calls; values keeps only the
         * last value per name.
         */
        final List<String> calls = new ArrayList<>();
        private final Map<String, Object> values = new HashMap<>();

        Object get(String call) {
            // Idles first so that callbacks posted to the main looper have run before the value is
            // read.
            idle();
            return values.get(call);
        }

        private void put(String call, Object value) {
            calls.add(call);
            values.put(call, value);
        }

        @Override public void onSuccessUserImages(List<String> images) { put("userImages", images); }
        @Override public void onSuccessUsers(List<UserModel> userModels) { put("users", userModels); }
        @Override public void onSuccessUserById(UserModel userModel) { put("userById", userModel); }
        @Override public void onSuccessUserImagesCategory(List<UserCategoryModel> categories) { put("imagesCategory", categories); }
        @Override public void onSuccessFollowing(String action) { put("following", action); }
        @Override public void onSuccessUserFollowers(List<String> sortedFollowers) { put("followers", sortedFollowers); }
        @Override public void onSuccessUserFollowings(List<String> sortedFollowings) { put("followings", sortedFollowings); }
        @Override public void onSuccessMassages(List<MessageModel> messages) { put("messages", messages); }
        @Override public void onFailed(String error) { put("failed", error); }
    }
}
