/*
 * Adapts one stored target to whichever callback a framework calls. Keyboard-committed content is
 * rewrapped and handed to a view. Gson object construction either allocates an instance without
 * running a constructor or calls a no-argument constructor. Activity results go to the main
 * activity's device owner handler, and cancellation cancels a fragment special-effects operation.
 */
package activity.callbacks;

import android.content.ClipData;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.os.CancellationSignal;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.fragment.app.SpecialEffectsController;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.canvas.CanvasCompat;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.UnsafeAllocator;
import com.zentero.mdm.MainActivity;

import java.lang.reflect.Constructor;

/**
 * One object implements four callback interfaces. target must be the type that the invoked
 * interface method casts it to.
 */
public final class CallbackAdapter
        implements 
                InputConnectionCompat.OnCommitContentListener,
                CancellationSignal.OnCancelListener,
                ObjectConstructor,
                ActivityResultCallback {

    /**
     * Only construct reads kind: 4 allocates the class in target without a constructor, and any
     * other value treats target as a Constructor.
     */
    public final int kind;
    public final Object target;

    public CallbackAdapter(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onCommitContent(
            InputContentInfoCompat inputContentInfo,
            int flags,
            Bundle opts
    ) {
        // Packs the content URI and description into a clip tagged as input-method content,
        // carrying the link URI and extras, so receive-content handlers get it like any other
        // insertion; flags is not read.
        ContentInfoCompat payload = new ContentInfoCompat.Builder(
                new ClipData(inputContentInfo.getDescription(), new ClipData.Item(inputContentInfo.getContentUri())),
                ContentInfoCompat.SOURCE_INPUT_METHOD)
                .setLinkUri(inputContentInfo.getLinkUri())
                .setExtras(opts)
                .build();
        // performReceiveContent returns whatever no receiver consumed, so true is reported only
        // when nothing is left over.
        return ViewCompat.performReceiveContent((View) target, payload) == null;
    }

    @Override
    public Object construct() {
        try {
            return switch (kind) {
                // Fields of the allocated object keep their default values because no constructor
                // runs.
                case 4 -> UnsafeAllocator.INSTANCE.newInstance((Class<?>) target);
                default -> ((Constructor<?>) target).newInstance();
            };
        } catch (Exception e) {
            // Reflective and allocation failures, checked or not, are rethrown unchecked so
            // construct needs no throws clause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onActivityResult(Object result) {
        MainActivity.onDeviceOwnerResult((MainActivity) target, (ActivityResult) result);
    }

    @Override
    public void onCancel() {
        ((SpecialEffectsController.Operation) target).cancel();
    }
}
