/*
 * Loads images through Glide from a string, Uri, File, resource id or Drawable, and delivers them
 * to an ImageView, a CustomTarget, a callback or a blocking return value. The public helpers
 * (show, normal, showImage, loadImage and the like) each fix a set of options and pass them to
 * loadTarget*. loadTarget* turns the placeholder and error flags into resource ids or -1, then
 * calls loadWith*. loadWith* asks makeWith* for a configured RequestBuilder and starts it. The
 * get* methods skip that chain and build a bare request for a Bitmap, Drawable or File. No state
 * is shared except the two drawable fields, which are read on each call.
 */
package com.weldalin.mogu.mvp.model.kit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.sellarel.fdroid.utils.FastTask;
import com.weldalin.mogu.R;
import com.weldalin.mogu.mvp.model.file.AppFileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * 接口区分了ImageView和Target、和Bitmap、Drawable
 */
public class ImageLoader {

    /**
     * Placeholder shown while a load runs when a caller asks for one. It is mutable and read on
     * every loadTarget* call, so reassigning it changes the placeholder for all later loads.
     */
    public static int DRAWABLE_PLACEHOLDER = R.drawable.pic_placeholder_image;
    /**
     * Drawable used for the error fallback when a caller asks for one; loadTarget* reads it on
     * each call, like the placeholder.
     */
    public static int DRAWABLE_ERROR = R.drawable.pic_placeholder_image;

    /**
     * Returns null, rather than throwing, for a null context or when Glide.with fails. Every
     * loader here treats a null result as "do nothing", so a bad context ends the load silently.
     */
    public static RequestManager with(Context context) {
        if (context == null) return null;
        try {
            return Glide.with(context);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each loadImageView overload returns a default Drawable request for its model type, or null
     * when no RequestManager could be obtained.
     */
    public static RequestBuilder<Drawable> loadImageView(Context context, String url) {
        RequestManager requestManager = with(context);
        return requestManager == null ? null : requestManager.load(url);
    }

    public static RequestBuilder<Drawable> loadImageView(Context context, Uri uri) {
        RequestManager requestManager = with(context);
        return requestManager == null ? null : requestManager.load(uri);
    }

    public static RequestBuilder<Drawable> loadImageView(Context context, File file) {
        RequestManager requestManager = with(context);
        return requestManager == null ? null : requestManager.load(file);
    }

    public static RequestBuilder<Drawable> loadImageView(Context context, int resId) {
        RequestManager requestManager = with(context);
        return requestManager == null ? null : requestManager.load(resId);
    }

    public static RequestBuilder<Drawable> loadImageView(Context context, Drawable drawable) {
        RequestManager requestManager = with(context);
        return requestManager == null ? null : requestManager.load(drawable);
    }

    /**
     * Loads the avatar at the target's natural size, because an overrideSize of 0 means no
     * override.
     */
    public static void avatar(Context context, ImageView imageView, Object model) {
        avatar(context, imageView, model, 0);
    }

    /**
     * Only String, Uri, File and Integer models are accepted; a Drawable or any other type leaves
     * builder null and returns without touching the view. The avatar placeholder and error
     * drawables are fixed here and ignore the class-level fields.
     */
    public static void avatar(Context context, ImageView imageView, Object model, int overrideSize) {
        RequestBuilder<Drawable> builder = null;
        if (model instanceof String) {
            builder = loadImageView(context, (String) model);
        } else if (model instanceof Uri) {
            builder = loadImageView(context, (Uri) model);
        } else if (model instanceof File) {
            builder = loadImageView(context, (File) model);
        } else if (model instanceof Integer) {
            builder = loadImageView(context, (int) model);
        }
        if (builder == null) return;

        builder = builder.placeholder(R.drawable.pic_placeholder_avatar)
                .error(R.drawable.pic_placeholder_avatar)
                .circleCrop();
        // A non-zero size gives a square override, so 120 requests a 120x120 image before
        // circleCrop is applied.
        if (overrideSize != 0) builder.override(overrideSize);
        builder.into(imageView);
    }

    /**
     * Same as the ImageView avatar, but the result goes to a caller-supplied target, which is
     * never called if the model type is not supported.
     */
    public static void avatar(Context context, CustomTarget<Drawable> target, Object model, int overrideSize) {
        RequestBuilder<Drawable> builder = null;
        if (model instanceof String) {
            builder = loadImageView(context, (String) model);
        } else if (model instanceof Uri) {
            builder = loadImageView(context, (Uri) model);
        } else if (model instanceof File) {
            builder = loadImageView(context, (File) model);
        } else if (model instanceof Integer) {
            builder = loadImageView(context, (int) model);
        }
        if (builder == null) return;

        builder = builder.placeholder(R.drawable.pic_placeholder_avatar)
                .error(R.drawable.pic_placeholder_avatar)
                .circleCrop();
        if (overrideSize != 0) builder.override(overrideSize);
        builder.into(target);
    }

    /**
     * Loads at full source resolution with no placeholder, error image or transform, because both
     * sides are Target.SIZE_ORIGINAL and cornerRadius is 0.
     */
    public static void show(Context context, ImageView imageView, Object model) {
        loadTargetImage(context, model, 0, false,
                false, false, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL,
                imageView);
    }

    /**
     * The width and height only take effect when both are positive, since makeWithTargetDrawable
     * has no SIZE_ORIGINAL case; a 0 or negative side loads at the target's own size.
     */
    public static void showTarget(Context context, Object model, int width, int height, boolean useCenterCrop, CustomTarget<Drawable> target) {
        loadTargetDrawable(context, model, 0, useCenterCrop,
                false, false, width, height,
                target);
    }

    /**
     * Uses the shared placeholder and error drawables; a width and height of 0 leave the size to
     * the view.
     */
    public static void normal(Context context, ImageView imageView, Object model) {
        loadTargetImage(context, model, 0, false,
                true, true, 0, 0,
                imageView);
    }

    public static void normalTarget(Context context, CustomTarget<Drawable> target, Object model) {
        loadTargetDrawable(context, model, 0, false,
                true, true, 0, 0,
                target);
    }

    /**
     * The override applies only when both width and height are positive, for example 300x200;
     * 300x0 is ignored.
     */
    public static void normal(Context context, ImageView imageView, Object model, int width, int height) {
        loadTargetImage(context, model, 0, false,
                true, true, width, height,
                imageView);
    }

    /**
     * A cornerRadius of 0 or less adds no rounding, so this call with 0 and useCenterCrop false
     * applies no transform.
     */
    public static void normal(Context context, ImageView imageView, Object model, int cornerRadius, boolean useCenterCrop) {
        loadTargetImage(context, model, cornerRadius, useCenterCrop,
                true, true, 0, 0,
                imageView);
    }

    public static void showImage(Context context, Object model, ImageView imageView) {
        showImage(context, model, imageView, false);
    }

    /**
     * @param useCenterCrop 是否剪切图片全部铺满ImageView
     */
    public static void showImage(Context context, Object model, ImageView imageView, boolean useCenterCrop) {
        // A cornerRadius of -1 fails the > 0 test in makeWithImageView, so only center-crop, if
        // requested, is applied.
        loadTargetImage(context, model, -1, useCenterCrop,
                true, true, 0, 0,
                imageView);
    }

    /**
     * 角度值必须大于0
     * @param cornerRadius 圆角值
     */
    public static void showRoundImage(Context context, Object model, ImageView imageView, int cornerRadius) {
        showRoundImage(context, model, imageView, cornerRadius, false);
    }

    /**
     * @param cornerRadius  圆角值 不大于0则不生效
     * @param useCenterCrop 是否剪切图片全部铺满ImageView
     */
    public static void showRoundImage(Context context, Object model, ImageView imageView, int cornerRadius, boolean useCenterCrop) {
        loadTargetImage(context, model, cornerRadius, useCenterCrop,
                true, true, 0, 0,
                imageView);
    }

    /**
     * Passing -1 for both sides is neither positive nor Target.SIZE_ORIGINAL, so no override is
     * set and Glide sizes to the view. No placeholder or error image is used.
     */
    public static void loadImage(Context context, Object model, ImageView imageView) {
        loadTargetImage(context, model, -1, false,
                false, false, -1, -1,
                imageView);
    }

    /**
     * The DrawableTarget receives the Drawable in onReady; on failure nothing reaches onReady.
     */
    public static void loadDrawable(Context context, Object model, DrawableTarget drawableTarget) {
        loadTargetDrawable(context, model, -1, false,
                false, false, -1, -1,
                drawableTarget);
    }

    /**
     * Same as loadDrawable but decodes to a Bitmap; a Drawable model is not supported and loads
     * nothing.
     */
    public static void loadBitmap(Context context, Object model, BitmapTarget bitmapTarget) {
        loadTargetBitmap(context, model, -1, false,
                false, false, -1, -1,
                bitmapTarget);
    }

    /**
     * 获取其他对象
     */
    public interface Callback<T> {
        /**
         * The async get* methods call this with null when Glide reports a load failure. They never
         * call it when the context or model type is rejected before the load starts.
         */
        void onResult(T t);
    }

    /**
     * Turns each flag into a resource id or the -1 sentinel that makeWith* uses to mean "none".
     */
    public static void loadTargetImage(
            Context context, Object model, int cornerRadius, boolean useCenterCrop,
            boolean usePlaceholder, boolean useError, int width, int height,
            ImageView imageView) {
        loadWithImageView(context, model, cornerRadius, useCenterCrop,
                usePlaceholder ? DRAWABLE_PLACEHOLDER : -1,
                useError ? DRAWABLE_ERROR : -1,
                width, height, imageView);
    }

    public static void loadTargetDrawable(
            Context context, Object model, int cornerRadius, boolean useCenterCrop,
            boolean usePlaceholder, boolean useError, int width, int height,
            CustomTarget<Drawable> target) {
        loadWithTargetDrawable(context, model, cornerRadius, useCenterCrop,
                usePlaceholder ? DRAWABLE_PLACEHOLDER : -1,
                useError ? DRAWABLE_ERROR : -1,
                width, height, target);
    }

    public static void loadTargetBitmap(
            Context context, Object model, int cornerRadius, boolean useCenterCrop,
            boolean usePlaceholder, boolean useError, int width, int height,
            CustomTarget<Bitmap> target) {
        loadWithTargetBitmap(context, model, cornerRadius, useCenterCrop,
                usePlaceholder ? DRAWABLE_PLACEHOLDER : -1,
                useError ? DRAWABLE_ERROR : -1,
                width, height, target);
    }

    /**
     * Does nothing when the builder cannot be made, which happens for a null or failing context or
     * an unsupported model type.
     */
    public static void loadWithImageView(
            Context context, Object model, int cornerRadius, boolean useCenterCrop,
            int placeholderId, int errorId, int width, int height,
            ImageView imageView) {
        RequestBuilder<Drawable> builder = makeWithImageView(context, model,
                cornerRadius, useCenterCrop, placeholderId, errorId,
                width, height,
                imageView);
        if (builder == null) return;

        builder.into(imageView);
    }

    /**
     * Builds the request in a fixed order: pick the loader by model type, add the crop and corner
     * transforms, attach the error request, set the placeholder, then set the size.
     */
    @Nullable
    private static RequestBuilder<Drawable> makeWithImageView(Context context, Object model,
                                                            int cornerRadius, boolean useCenterCrop,
                                                            int placeholderId, int errorId, int width, int height,
                                                            ImageView imageView) {
        RequestBuilder<Drawable> builder = null;
        if (model instanceof String) {
            builder = loadImageView(context, (String) model);
        } else if (model instanceof Uri) {
            builder = loadImageView(context, (Uri) model);
        } else if (model instanceof File) {
            builder = loadImageView(context, (File) model);
        } else if (model instanceof Integer) {
            builder = loadImageView(context, (int) model);
        } else if (model instanceof Drawable) {
            builder = loadImageView(context, (Drawable) model);
        }
        if (builder == null) return null;

        // Center-crop runs before rounding so that the corners are cut on the cropped frame. With
        // radius 16 and center-crop, the image fills the view first and then gets 16px corners.
        if (useCenterCrop || cornerRadius > 0) {
            RequestOptions requestOptions = new RequestOptions();
            if (useCenterCrop && cornerRadius > 0) {
                builder = builder.apply(requestOptions.transform(new CenterCrop(), new RoundedCorners(cornerRadius)));
            } else if (useCenterCrop) {
                builder = builder.apply(requestOptions.transform(new CenterCrop()));
            } else {
                builder = builder.apply(requestOptions.transform(new RoundedCorners(cornerRadius)));
            }
        }
        // The error fallback is a full request for the error resource, built by recursion with the
        // same transforms and size so it matches the shape of the main image. errorId is passed as
        // -1 so the recursion stops after one level.
        if (errorId != -1) {
            RequestBuilder<Drawable> errorBuilder = makeWithImageView(context, errorId,
                    cornerRadius, useCenterCrop, placeholderId, -1, width, height, imageView);
            builder.error(errorBuilder);
        }
        if (placeholderId != -1) {
            builder = builder.placeholder(placeholderId);
        }
        // Both sides must be positive, or both Target.SIZE_ORIGINAL, or no override is applied.
        // For example, 200x0 or -1x-1 loads at the target's own size.
        if ((width > 0 && height > 0)
                || (width == Target.SIZE_ORIGINAL && height == Target.SIZE_ORIGINAL)) {
            builder.override(width, height);
        }
        return builder;
    }

    /**
     * Starts the request into the caller's target, or does nothing when no builder could be made.
     */
    public static void loadWithTargetDrawable(
            Context context, Object model, int cornerRadius, boolean useCenterCrop,
            int placeholderId, int errorId, int width, int height,
            CustomTarget<Drawable> target) {
        RequestBuilder<Drawable> builder = makeWithTargetDrawable(context, model,
                cornerRadius, useCenterCrop,
                placeholderId, errorId,
                width, height,
                target);
        if (builder == null) return;

        builder.into(target);
    }

    /**
     * Matches makeWithImageView, except that the override is applied only when both sides are
     * positive.
     */
    private static RequestBuilder<Drawable> makeWithTargetDrawable(Context context, Object model,
                                                                 int cornerRadius, boolean useCenterCrop,
                                                                 int placeholderId, int errorId, int width, int height,
                                                                 CustomTarget<Drawable> target) {
        RequestManager requestManager = with(context);
        if (requestManager == null) return null;

        RequestBuilder<Drawable> builder = null;
        if (model instanceof String) {
            builder = requestManager.asDrawable().load((String) model);
        } else if (model instanceof Uri) {
            builder = requestManager.asDrawable().load((Uri) model);
        } else if (model instanceof File) {
            builder = requestManager.asDrawable().load((File) model);
        } else if (model instanceof Integer) {
            builder = requestManager.asDrawable().load((Integer) model);
        } else if (model instanceof Drawable) {
            // A Drawable model goes through loadImageView, which also produces a Drawable request
            // from the same RequestManager.
            builder = loadImageView(context, (Drawable) model);
        }
        if (builder == null) return null;

        if (useCenterCrop || cornerRadius > 0) {
            RequestOptions requestOptions = new RequestOptions();
            if (useCenterCrop && cornerRadius > 0) {
                builder = builder.apply(requestOptions.transform(new CenterCrop(), new RoundedCorners(cornerRadius)));
            } else if (useCenterCrop) {
                builder = builder.apply(requestOptions.transform(new CenterCrop()));
            } else {
                builder = builder.apply(requestOptions.transform(new RoundedCorners(cornerRadius)));
            }
        }
        // The error request repeats this method with the error resource as the model and -1 for
        // errorId, which stops the recursion after one level.
        if (errorId != -1) {
            RequestBuilder<Drawable> errorBuilder = makeWithTargetDrawable(context, errorId,
                    cornerRadius, useCenterCrop,
                    placeholderId, -1,
                    width, height,
                    target);
            builder.error(errorBuilder);
        }
        if (placeholderId != -1) {
            builder = builder.placeholder(placeholderId);
        }
        if (width > 0 && height > 0) {
            builder.override(width, height);
        }
        return builder;
    }

    public static void loadWithTargetBitmap(
            Context context, Object model, int cornerRadius, boolean useCenterCrop,
            int placeholderId, int errorId, int width, int height,
            CustomTarget<Bitmap> target) {
        RequestBuilder<Bitmap> builder = makeWithTargetBitmap(context, model,
                cornerRadius, useCenterCrop,
                placeholderId, errorId,
                width, height,
                target);
        if (builder == null) return;

        builder.into(target);
    }

    /**
     * Bitmap version of the same builder. It has no Drawable branch, so a Drawable model returns
     * null and the target is never called.
     */
    private static RequestBuilder<Bitmap> makeWithTargetBitmap(Context context, Object model,
                                                                 int cornerRadius, boolean useCenterCrop,
                                                                 int placeholderId, int errorId, int width, int height,
                                                                 CustomTarget<Bitmap> target) {
        RequestManager requestManager = with(context);
        if (requestManager == null) return null;

        RequestBuilder<Bitmap> builder = null;
        if (model instanceof String) {
            builder = requestManager.asBitmap().load((String) model);
        } else if (model instanceof Uri) {
            builder = requestManager.asBitmap().load((Uri) model);
        } else if (model instanceof File) {
            builder = requestManager.asBitmap().load((File) model);
        } else if (model instanceof Integer) {
            builder = requestManager.asBitmap().load((Integer) model);
        }
        if (builder == null) return null;

        if (useCenterCrop || cornerRadius > 0) {
            RequestOptions requestOptions = new RequestOptions();
            if (useCenterCrop && cornerRadius > 0) {
                builder = builder.apply(requestOptions.transform(new CenterCrop(), new RoundedCorners(cornerRadius)));
            } else if (useCenterCrop) {
                builder = builder.apply(requestOptions.transform(new CenterCrop()));
            } else {
                builder = builder.apply(requestOptions.transform(new RoundedCorners(cornerRadius)));
            }
        }
        // The fallback decodes the error resource as a Bitmap with the same transforms, so the
        // target receives a Bitmap for it too.
        if (errorId != -1) {
            RequestBuilder<Bitmap> errorBuilder = makeWithTargetBitmap(context, errorId,
                    cornerRadius, useCenterCrop,
                    placeholderId, -1,
                    width, height,
                    target);
            builder.error(errorBuilder);
        }
        if (placeholderId != -1) {
            builder = builder.placeholder(placeholderId);
        }
        if (width > 0 && height > 0) {
            builder.override(width, height);
        }
        return builder;
    }

    /**
     * 获取Bitmap
     */
    public static void getBitmap(Context context, Object model, Callback<Bitmap> callback) {
        // Returns without calling the callback when no RequestManager is available or the model
        // type is unsupported, so a caller waiting on the callback gets nothing in those cases.
        RequestManager requestManager = with(context);
        if (requestManager == null) return;

        RequestBuilder<Bitmap> builder = null;
        if (model instanceof String) {
            builder = requestManager.asBitmap().load((String) model);
        } else if (model instanceof Uri) {
            builder = requestManager.asBitmap().load((Uri) model);
        } else if (model instanceof File) {
            builder = requestManager.asBitmap().load((File) model);
        } else if (model instanceof Integer) {
            builder = requestManager.asBitmap().load((Integer) model);
        }
        if (builder == null) return;

        builder.into(new CustomTarget<Bitmap>(){
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                callback.onResult(resource);
            }

            // Clearing is ignored; the callback has already received the Bitmap and is not told
            // when Glide releases it.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                callback.onResult(null);
            }
        });
    }

    /**
     * Blocks the calling thread until Glide finishes, so it has to run off the main thread. An
     * interrupt or load failure prints the stack trace and returns null.
     */
    public static Bitmap getBitmap(Context context, Object model) {
        RequestManager requestManager = with(context);
        if (requestManager == null) return null;

        RequestBuilder<Bitmap> builder = null;
        if (model instanceof String) {
            builder = requestManager.asBitmap().load((String) model);
        } else if (model instanceof Uri) {
            builder = requestManager.asBitmap().load((Uri) model);
        } else if (model instanceof File) {
            builder = requestManager.asBitmap().load((File) model);
        } else if (model instanceof Integer) {
            builder = requestManager.asBitmap().load((Integer) model);
        }
        if (builder == null) return null;

        try {
            // submit() with no size requests the original dimensions.
            return builder.submit().get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取Drawable
     */
    public static void getDrawable(Context context, Object model, Callback<Drawable> callback) {
        // Sizes of 0 mean no override, so the Drawable loads at its original size.
        getDrawable(context, model, 0, 0, callback);
    }

    public static void getDrawable(Context context, Object model, int width, int height, Callback<Drawable> callback) {
        RequestManager requestManager = with(context);
        if (requestManager == null) return;

        RequestBuilder<Drawable> builder = null;
        if (model instanceof String) {
            builder = requestManager.asDrawable().load((String) model);
        } else if (model instanceof Uri) {
            builder = requestManager.asDrawable().load((Uri) model);
        } else if (model instanceof File) {
            builder = requestManager.asDrawable().load((File) model);
        } else if (model instanceof Integer) {
            builder = requestManager.asDrawable().load((Integer) model);
        } else if (model instanceof Drawable) {
            builder = loadImageView(context, (Drawable) model);
        }
        if (builder == null) return;

        // The override applies only when both sides are positive; otherwise the Drawable keeps its
        // source size.
        if (width > 0 && height > 0) {
            builder = builder.override(width, height);
        }
        // A failure reports null to the callback; a rejected context or unsupported model returns
        // earlier and never calls it.
        builder.into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                callback.onResult(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                callback.onResult(null);
            }
        });
    }

    public static Drawable getDrawable(Context context, Object model) {
        return getDrawable(context, model, 0, 0);
    }

    /**
     * Blocking version of getDrawable: waits on the FutureTarget, so it has to run off the main
     * thread, and returns null on an interrupt or load failure.
     */
    public static Drawable getDrawable(Context context, Object model, int width, int height) {
        RequestManager requestManager = with(context);
        if (requestManager == null) return null;

        RequestBuilder<Drawable> builder = null;
        if (model instanceof String) {
            builder = requestManager.asDrawable().load((String) model);
        } else if (model instanceof Uri) {
            builder = requestManager.asDrawable().load((Uri) model);
        } else if (model instanceof File) {
            builder = requestManager.asDrawable().load((File) model);
        } else if (model instanceof Integer) {
            builder = requestManager.asDrawable().load((Integer) model);
        } else if (model instanceof Drawable) {
            builder = loadImageView(context, (Drawable) model);
        }
        if (builder == null) return null;

        FutureTarget<Drawable> target;
        // Uses submit(width, height) only when both sides are positive, for example 64x64;
        // otherwise it uses submit() at the original size.
        if (width > 0 && height > 0) {
            target = builder.submit(width, height);
        } else {
            target = builder.submit();
        }
        try {
            return target.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取File
     */
    public static void getFile(Context context, Object model, Callback<File> callback) {
        // By default it lets Glide supply the file directly rather than re-encoding a Bitmap.
        getFile(context, model, false, callback);
    }

    /**
     * @param fromBitmap true: 加载成Bitmap后写入文件
     */
    public static void getFile(Context context, Object model, boolean fromBitmap, Callback<File> callback) {
        // With fromBitmap, the image is decoded and re-encoded as PNG into the app cache. The
        // blocking work runs inside a FastTask, and the file, or null, goes to the callback from
        // FastTask.Result.
        if (fromBitmap) {
            new FastTask<File>() {
                @Override
                public File task() throws Exception {
                    Bitmap bitmap = ImageLoader.getBitmap(context, model);
                    if (bitmap == null) {
                        // A model that cannot be loaded throws here instead of returning, so no
                        // empty file is created for it.
                        throw FastTask.error("model no exist");
                    }
                    // The name depends only on the current millisecond, so two calls within the
                    // same millisecond write to the same file.
                    File file = new File(AppFileManager.getCacheDir(),
                            "ImageLoader_" + System.currentTimeMillis());
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        // PNG is lossless, so the quality value of 100 has no effect on the
                        // output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                    } finally {
                        // The stream is closed in finally, so an exception from compress or flush
                        // still releases the file handle.
                        fos.close();
                    }
                    return file;
                }
            }.runIO(new FastTask.Result<File>() {
                @Override
                public void success(File result) {
                    callback.onResult(result);
                }

                @Override
                public void fail(Throwable throwable, String msg) {
                    callback.onResult(null);
                }
            });
            return;
        }

        // Without fromBitmap, asFile makes Glide return a File holding the loaded data, and the
        // callback receives that File.
        RequestManager requestManager = with(context);
        if (requestManager == null) return;

        RequestBuilder<File> builder = null;
        if (model instanceof String) {
            builder = requestManager.asFile().load((String) model);
        } else if (model instanceof Uri) {
            builder = requestManager.asFile().load((Uri) model);
        } else if (model instanceof File) {
            builder = requestManager.asFile().load((File) model);
        } else if (model instanceof Integer) {
            builder = requestManager.asFile().load((Integer) model);
        }
        if (builder == null) return;

        // Reports null on load failure; a missing RequestManager or unsupported model returns
        // earlier and never calls the callback.
        builder.load(model).into(new CustomTarget<File>(){
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                callback.onResult(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                callback.onResult(null);
            }
        });
    }

    public static File getFile(Context context, Object model) {
        return getFile(context, model, false);
    }

    /**
     * Blocking version of getFile, for use off the main thread. Either branch returns null when
     * the image cannot be loaded or written.
     */
    public static File getFile(Context context, Object model, boolean fromBitmap) {
        if (fromBitmap) {
            Bitmap bitmap = getBitmap(context, model);
            if (bitmap == null) {
                return null;
            }
            // An IOException from creating, writing or closing the file returns null.
            File file = null;
            try {
                file = new File(AppFileManager.getCacheDir(),
                        "ImageLoader_" + System.currentTimeMillis());
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return file;
        }

        RequestManager requestManager = with(context);
        if (requestManager == null) return null;

        RequestBuilder<File> builder = null;
        if (model instanceof String) {
            builder = requestManager.asFile().load((String) model);
        } else if (model instanceof Uri) {
            builder = requestManager.asFile().load((Uri) model);
        } else if (model instanceof File) {
            builder = requestManager.asFile().load((File) model);
        } else if (model instanceof Integer) {
            builder = requestManager.asFile().load((Integer) model);
        }
        if (builder == null) return null;

        try {
            // Waits for Glide to return the file and returns null on an interrupt or load failure.
            return builder.submit().get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adapts CustomTarget for callers that only need the loaded Bitmap. onLoadCleared does nothing
     * here, so a subclass that keeps the Bitmap from onReady should override it to drop that
     * reference. Failures are silent unless the subclass also overrides onLoadFailed.
     */
    public abstract static class BitmapTarget extends CustomTarget<Bitmap> {

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            onReady(resource);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
        }

        protected abstract void onReady(Bitmap resource);

    }

    /**
     * Drawable counterpart of BitmapTarget, used by loadDrawable. It follows the same rules for
     * clearing and failure.
     */
    public abstract static class DrawableTarget extends CustomTarget<Drawable> {

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            onReady(resource);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
        }

        protected abstract void onReady(Drawable resource);

    }


}
