/*
 * Wraps Firestore reads and writes for users, follow links, uploaded image ids, per-image tag
 * lists and inbox messages, all through one database handle taken from App. Writes such as
 * createUser, updateUser and the image-property methods do not report back, while reads and follow
 * changes report asynchronously through the nested OnCompleteListener, so each method returns
 * before its result arrives. Several collections are linked: ids written by setImageInSmallUpload
 * are read back by getImagesByUser, tag documents from setImageWithProperty are read by
 * getUserImagesCategory, and messages added by sendMessage under a recipient's username are read
 * by getMessages under the current user's display name. Most methods that act for the signed-in
 * user take it from App's auth object rather than from a parameter.
 */
package com.app.pureple.firebase.firebase_repo;

import androidx.annotation.NonNull;

import com.app.pureple.data.models.EntityModel;
import com.app.pureple.data.models.FilterModel;
import com.app.pureple.data.models.MessageModel;
import com.app.pureple.data.models.UserCategoryModel;
import com.app.pureple.data.models.UserModel;
import com.app.pureple.utils.App;
import com.app.pureple.utils.Utility;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRepository {

    /**
     * Single Firestore handle shared by every method; it is set once in the constructor and never
     * reassigned in this class.
     */
    private FirebaseFirestore database;

    public UserRepository() {

        database = App.getInstance().getFirebaseDatabase();

    }

    /**
     * Writes the whole user document under the model's user id. Because set replaces any existing
     * document at that id, fields missing from toMap() are dropped. The outcome of the write is
     * not observed here.
     */
    public void createUser(UserModel model) {

        database.collection("user").document(model.getUserid()).set(model.toMap());

    }

    /**
     * Changes only the fcmtoken field. Firestore's update fails when the document does not exist,
     * so createUser must already have run for this id. The outcome is not observed here.
     */
    public void updateUser(String userId, String fcmKey) {

        Map<String, Object> update = new HashMap<String, Object>();
        update.put("fcmtoken", fcmKey);
        database.collection("user").document(userId).update(update);

    }

    /**
     * Sets the communitycreate flag on the signed-in user's document, the same flag
     * getUsersByUsername filters on when it is called with a null username. This needs a signed-in
     * user, since getCurrentUser() is dereferenced directly.
     */
    public void updateUserCommunity(boolean isCommunity) {

        FirebaseUser user = App.getInstance().getAuth().getCurrentUser();
        database.collection("user").document(user.getUid()).update("communitycreate", isCommunity);

    }

    public void getUser(String userid, OnCompleteListener listener) {

        database.collection("user").document(userid)
                .get()
                .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                        if (task.isSuccessful()) {

                            DocumentSnapshot document = task.getResult();
                            // A missing document gives a null model, which does not reach the
                            // listener; a failed read goes to onFailed.
                            UserModel userModel = document.toObject(UserModel.class);
                            if (userModel != null)
                                listener.onSuccessUserById(userModel);

                        } else {
                            // String.valueOf turns the exception into its toString text, or "null"
                            // if the task carries no exception.
                            listener.onFailed(String.valueOf(task.getException()));
                        }

                    }

                });

    }

    /**
     * Issues two independent reads of followings/{userId}, one for the follower subcollection and
     * one for the following subcollection. Their callbacks may arrive in either order, so a
     * listener must not assume onSuccessUserFollowers comes before onSuccessUserFollowings. Only
     * successful reads call the listener.
     */
    public void getUserFollowings(String userId, OnCompleteListener listener) {

        database.collection("followings").document(userId)
                .collection("follower")
                .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                List<String> follower = new ArrayList<>();
                // Only document ids are kept. createFollowing writes these documents empty and
                // keys them by display name or username, so the id is the whole payload.
                for (DocumentSnapshot document : queryDocumentSnapshots)
                    follower.add(document.getId());
                listener.onSuccessUserFollowers(follower);

            }
        });

        database.collection("followings").document(userId)
                .collection("following")
                .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                List<String> following = new ArrayList<>();
                for (DocumentSnapshot document : queryDocumentSnapshots)
                    following.add(document.getId());
                listener.onSuccessUserFollowings(following);

            }
        });

    }

    /**
     * With a null username, this lists users whose communitycreate flag is true, capped at 100.
     * Otherwise it matches the username field exactly, so a partial name finds nothing.
     */
    public void getUsersByUsername(String username, OnCompleteListener listener) {

        if (!App.hasNetwork()) {
            listener.onFailed("please check your internet connection...");
            return;
        }

        Query query;
        if (username == null) {
            query = database.collection("user").whereEqualTo("communitycreate", true).limit(100);
        } else {
            query = database.collection("user").whereEqualTo("username", username);
        }
        query.get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {

                        List<UserModel> userModels = new ArrayList<>();
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            UserModel userModel = document.toObject(UserModel.class);
                            // Documents without a userid are left out of the result, so the
                            // listener can receive an empty list even when the query matched
                            // documents.
                            if (userModel.getUserid() != null)
                                userModels.add(userModel);
                        }
                        listener.onSuccessUsers(userModels);

                    } else {
                        listener.onFailed(String.valueOf(task.getException()));
                    }
                });

    }

    /**
     * type selects the action: "follow" writes two empty marker documents and "unFollow" deletes
     * the same two, while any other value does nothing and calls no listener method. userId and
     * username both refer to the followed user. The first is the parent document id for that
     * user's followers, and the second is the key in the current user's following list.
     */
    public void createFollowing(String type, String userId, String username, OnCompleteListener listener) {

        if (!App.hasNetwork()) {
            listener.onFailed("please check your internet connection...");
            return;
        }

        FirebaseUser firebaseUser = App.getInstance().getAuth().getCurrentUser();

        switch (type) {

            case "follow":
                // The second write starts only after the first succeeds. As a result, the target's
                // follower entry, keyed by the current user's display name, exists before the
                // current user's following entry, keyed by the target's username.
                database.collection("followings").document(userId)
                        .collection("follower")
                        .document(firebaseUser.getDisplayName())
                        .set(new HashMap<>())
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                database.collection("followings").document(firebaseUser.getUid())
                                        .collection("following")
                                        .document(username)
                                        .set(new HashMap<>())
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {

                                                // This runs only after both writes succeed. The
                                                // device then subscribes to the followed user's
                                                // topic; for example, username "ann" gives the topic
                                                // "ann-designs". A push with the text "<display
                                                // name> started following you" is then sent to that
                                                // username.
                                                listener.onSuccessFollowing(type);
                                                FirebaseMessaging.getInstance().subscribeToTopic(username + "-designs");
                                                String message = firebaseUser.getDisplayName() + " started following you";
                                                Utility.sendFirebasePush(username, "following", message);

                                            }
                                        });
                            }
                        });

                break;

            case "unFollow":
                // Deletes in the same order as the follow branch. No topic change or push happens
                // on this path.
                database.collection("followings").document(userId)
                        .collection("follower")
                        .document(firebaseUser.getDisplayName())
                        .delete()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                database.collection("followings").document(firebaseUser.getUid())
                                        .collection("following")
                                        .document(username)
                                        .delete()
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {

                                                listener.onSuccessFollowing(type);

                                            }
                                        });
                            }
                        });

                break;

        }

    }

    /**
     * Returns the ids of the documents under smallupload/{userid}/uploadlist, which
     * setImageInSmallUpload creates one per image. The network check runs before the null check,
     * so offline calls and null-id calls both end in onFailed, but with different texts.
     */
    public void getImagesByUser(String userid, OnCompleteListener listener) {

        if (!App.hasNetwork()) {
            listener.onFailed("please check your internet connection...");
            return;
        }

        if (userid == null) {
            listener.onFailed("User id is null");
            return;
        }

        database.collection("smallupload").document(userid)
                .collection("uploadlist")
                .get()
                .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {

                            List<String> listImage = new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                listImage.add(document.getId());
                            }
                            listener.onSuccessUserImages(listImage);

                        } else {
                            listener.onFailed(String.valueOf(task.getException()));
                        }
                    }
                });

    }

    /**
     * Unlike getImagesByUser, a null userid is treated as an empty result and reported through
     * onSuccessUserImagesCategory, not onFailed. No network check is made here, so an offline read
     * reports through the task result.
     */
    public void getUserImagesCategory(String userid, OnCompleteListener listener) {

        if (userid == null) {
            listener.onSuccessUserImagesCategory(new ArrayList<>());
            return;
        }

        database.collection("imageProperties").document(userid)
                .collection("files")
                .get()
                .addOnCompleteListener(new com.google.android.gms.tasks.
                        OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if (task.isSuccessful()) {

                            List<UserCategoryModel> listImage = new ArrayList<>();
                            for (DocumentSnapshot document : task.getResult()) {

                                UserCategoryModel objModel = document.toObject(UserCategoryModel.class);
                                // The document id is the image id given to setImageWithProperty.
                                // It is copied into the model's name so that the model carries the
                                // image id, which is the document's key rather than a stored
                                // field.
                                objModel.setName(document.getId());
                                listImage.add(objModel);

                            }
                            listener.onSuccessUserImagesCategory(listImage);

                        } else {
                            listener.onFailed(String.valueOf(task.getException()));
                        }

                    }
                });

    }

    /**
     * Builds ten tag lists from the model and replaces the document
     * imageProperties/{uid}/files/{imageId} with them. Each list holds the entries' names minus
     * the placeholder "Not Categorized". A null source list yields an empty list, so all ten keys
     * are always written. For example, categories named "Tops" and "Not Categorized" give category
     * ["Tops"].
     */
    public void setImageWithProperty(String
                                             imageId, EntityModel mainModel, OnCompleteListener listener) {

        FirebaseUser firebaseUser = App.getInstance().getAuth().getCurrentUser();
        Map<String, Object> property = new HashMap<>();

        List<String> category, occasion, season, color, brand, size, location, material, status, pattern;

        category = new ArrayList<>();
        occasion = new ArrayList<>();
        season = new ArrayList<>();
        color = new ArrayList<>();
        brand = new ArrayList<>();
        size = new ArrayList<>();
        location = new ArrayList<>();
        material = new ArrayList<>();
        status = new ArrayList<>();
        pattern = new ArrayList<>();

        //region Adding value when not categorize not selected

        if (mainModel.getCategories() != null) {

            // The same filter is repeated for each of the ten groups below, and the order of names
            // within a group follows the model's list.
            for (FilterModel model : mainModel.getCategories()) {
                if (!model.getName().equals("Not Categorized")) {
                    category.add(model.getName());
                }
            }

        }

        if (mainModel.getOccasions() != null) {

            for (FilterModel model : mainModel.getOccasions()) {
                if (!model.getName().equals("Not Categorized")) {
                    occasion.add(model.getName());
                }
            }

        }

        if (mainModel.getSeasons() != null) {

            for (FilterModel model : mainModel.getSeasons()) {
                if (!model.getName().equals("Not Categorized")) {
                    season.add(model.getName());
                }
            }

        }

        if (mainModel.getColors() != null) {

            for (FilterModel model : mainModel.getColors()) {
                if (!model.getName().equals("Not Categorized")) {
                    color.add(model.getName());
                }
            }

        }

        if (mainModel.getBrands() != null) {

            for (FilterModel model : mainModel.getBrands()) {
                if (!model.getName().equals("Not Categorized")) {
                    brand.add(model.getName());
                }
            }

        }

        if (mainModel.getSizes() != null) {

            for (FilterModel model : mainModel.getSizes()) {
                if (!model.getName().equals("Not Categorized")) {
                    size.add(model.getName());
                }
            }

        }

        if (mainModel.getLocations() != null) {

            for (FilterModel model : mainModel.getLocations()) {
                if (!model.getName().equals("Not Categorized")) {
                    location.add(model.getName());
                }
            }

        }

        if (mainModel.getMaterials() != null) {

            for (FilterModel model : mainModel.getMaterials()) {
                if (!model.getName().equals("Not Categorized")) {
                    material.add(model.getName());
                }
            }

        }

        if (mainModel.getStatuses() != null) {

            for (FilterModel model : mainModel.getStatuses()) {
                if (!model.getName().equals("Not Categorized")) {
                    status.add(model.getName());
                }
            }

        }

        if (mainModel.getPatterns() != null) {

            for (FilterModel model : mainModel.getPatterns()) {
                if (!model.getName().equals("Not Categorized")) {
                    pattern.add(model.getName());
                }
            }

        }
        //endregion

        property.put("category", category);
        property.put("occasion", occasion);
        property.put("season", season);
        property.put("color", color);
        property.put("brand", brand);
        property.put("size", size);
        property.put("location", location);
        property.put("material", material);
        property.put("status", status);
        property.put("pattern", pattern);

        // set overwrites the whole document, so tags removed from the model also disappear from
        // the stored record.
        database.collection("imageProperties")
                .document(firebaseUser.getUid())
                .collection("files")
                .document(imageId)
                .set(property);
    }

    /**
     * Uses the same list building as setImageWithProperty but ends with update. Update overwrites
     * these ten fields in an existing document, keeps any other fields, and fails if the document
     * is missing.
     */
    public void updateImageWithProperty(String imageId, EntityModel mainModel) {

        FirebaseUser firebaseUser = App.getInstance().getAuth().getCurrentUser();
        Map<String, Object> property = new HashMap<>();

        List<String> category, occasion, season, color, brand, size, location, material, status, pattern;

        category = new ArrayList<>();
        occasion = new ArrayList<>();
        season = new ArrayList<>();
        color = new ArrayList<>();
        brand = new ArrayList<>();
        size = new ArrayList<>();
        location = new ArrayList<>();
        material = new ArrayList<>();
        status = new ArrayList<>();
        pattern = new ArrayList<>();

        //region Adding value when not categorize not selected
        if (mainModel.getCategories() != null) {
            for (FilterModel model : mainModel.getCategories()) {
                if (!model.getName().equals("Not Categorized")) {
                    category.add(model.getName());
                }
            }
        }

        if (mainModel.getOccasions() != null) {
            for (FilterModel model : mainModel.getOccasions()) {
                if (!model.getName().equals("Not Categorized")) {
                    occasion.add(model.getName());
                }
            }
        }

        if (mainModel.getSeasons() != null) {
            for (FilterModel model : mainModel.getSeasons()) {
                if (!model.getName().equals("Not Categorized")) {
                    season.add(model.getName());
                }
            }
        }

        if (mainModel.getColors() != null) {
            for (FilterModel model : mainModel.getColors()) {
                if (!model.getName().equals("Not Categorized")) {
                    color.add(model.getName());
                }
            }
        }

        if (mainModel.getBrands() != null) {
            for (FilterModel model : mainModel.getBrands()) {
                if (!model.getName().equals("Not Categorized")) {
                    brand.add(model.getName());
                }
            }
        }

        if (mainModel.getSizes() != null) {
            for (FilterModel model : mainModel.getSizes()) {
                if (!model.getName().equals("Not Categorized")) {
                    size.add(model.getName());
                }
            }
        }

        if (mainModel.getLocations() != null) {
            for (FilterModel model : mainModel.getLocations()) {
                if (!model.getName().equals("Not Categorized")) {
                    location.add(model.getName());
                }
            }
        }

        if (mainModel.getMaterials() != null) {
            for (FilterModel model : mainModel.getMaterials()) {
                if (!model.getName().equals("Not Categorized")) {
                    material.add(model.getName());
                }
            }
        }

        if (mainModel.getStatuses() != null) {
            for (FilterModel model : mainModel.getStatuses()) {
                if (!model.getName().equals("Not Categorized")) {
                    status.add(model.getName());
                }
            }
        }

        if (mainModel.getPatterns() != null) {
            for (FilterModel model : mainModel.getPatterns()) {
                if (!model.getName().equals("Not Categorized")) {
                    pattern.add(model.getName());
                }
            }
        }
        //endregion

        property.put("category", category);
        property.put("occasion", occasion);
        property.put("season", season);
        property.put("color", color);
        property.put("brand", brand);
        property.put("size", size);
        property.put("location", location);
        property.put("material", material);
        property.put("status", status);
        property.put("pattern", pattern);

        database.collection("imageProperties")
                .document(firebaseUser.getUid())
                .collection("files")
                .document(imageId)
                .update(property);
    }

    /**
     * Records the upload under the current user's uploadlist with an insert time taken from the
     * device clock. The document id is the image id, so a second call for the same id replaces the
     * earlier time.
     */
    public void setImageInSmallUpload(String imageId, OnCompleteListener listener) {

        FirebaseUser firebaseUser = App.getInstance().getAuth().getCurrentUser();
        Map<String, Object> upload = new HashMap<>();
        upload.put("inserttime", new Timestamp(new Date()));

        database.collection("smallupload")
                .document(firebaseUser.getUid())
                .collection("uploadlist")
                .document(imageId)
                .set(upload);
    }

    /**
     * Builds a MessageModel stamped with the device time and the sender's uid and display name. It
     * then stores the message in the inbox named by the recipient model's username.
     */
    public void sendMessage(String msgContent, UserModel model, OnCompleteListener listener) {

        if (!App.hasNetwork()) {
            listener.onFailed("please check your internet connection...");
            return;
        }

        FirebaseUser firebaseUser = App.getInstance().getAuth().getCurrentUser();
        MessageModel message = new MessageModel();
        message.setInserttime(new Timestamp(new Date()));
        message.setMessage(msgContent);
        message.setSenderuserid(firebaseUser.getUid());
        message.setSenderusername(firebaseUser.getDisplayName());

        // add generates a fresh document id for each call, so repeated sends never overwrite
        // earlier messages.
        database.collection("inbox").document(model.getUsername()).
                collection("messages")
                .add(message.toMap())
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {

                    }
                });
    }

    /**
     * Reads the current user's inbox, newest first by inserttime. The inbox is looked up by
     * display name, so it finds messages that sendMessage stored under a username only when the
     * two strings are identical.
     */
    public void getMessages(OnCompleteListener listener) {

        if (!App.hasNetwork()) {
            listener.onFailed("please check your internet connection...");
            return;
        }

        FirebaseUser firebaseUser = App.getInstance().getAuth().getCurrentUser();

        // The try catches exceptions thrown on this thread while the query is built, such as when
        // no user is signed in. Errors from the read itself arrive through the task and reach
        // onFailed in the callback instead.
        try {
            database.collection("inbox").document(firebaseUser.getDisplayName()).
                    collection("messages")
                    .orderBy("inserttime", Query.Direction.DESCENDING)
                    .get()
                    .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {

                            if (task.isSuccessful()) {

                                List<MessageModel> messages = new ArrayList<>();

                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    MessageModel messageModel = document.toObject(MessageModel.class);
                                    messages.add(messageModel);
                                }
                                listener.onSuccessMassages(messages);

                            } else {
                                listener.onFailed(String.valueOf(task.getException()));
                            }

                        }

                    });

        } catch (Exception e) {
            listener.onFailed(String.valueOf(e));
        }

    }

    /**
     * A single callback type serves every reporting method in this class. Each method calls only
     * the success callback for its own kind of result, or onFailed, so an implementer must supply
     * all of them even when using just one.
     */
    public interface OnCompleteListener {

        void onSuccessUserImages(List<String> images);

        void onSuccessUsers(List<UserModel> userModels);

        void onSuccessUserById(UserModel userModel);

        void onSuccessUserImagesCategory(List<UserCategoryModel> categories);

        /**
         * Receives the type string passed to createFollowing, "follow" or "unFollow", so one
         * handler can tell the two actions apart.
         */
        void onSuccessFollowing(String action);

        /**
         * Both follow lists hold document ids in the order the query returned them; no sorting
         * happens in this class.
         */
        void onSuccessUserFollowers(List<String> sortedFollowers);

        void onSuccessUserFollowings(List<String> sortedFollowings);

        void onSuccessMassages(List<MessageModel> messages);

        /**
         * Receives either a fixed message from the network or null-id checks, or the string form
         * of an exception.
         */
        void onFailed(String error);
    }

}
