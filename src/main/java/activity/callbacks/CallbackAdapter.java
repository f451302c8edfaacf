package activity.callbacks;

import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.os.CancellationSignal;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.fragment.app.SpecialEffectsController;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.canvas.CanvasCompat;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.zentero.mdm.MainActivity;

import java.lang.reflect.Constructor;

/**
 * One object implements six callback interfaces. target must be the type that the invoked
 * interface method casts it to.
 */
public final class CallbackAdapter
        implements 
                InputConnectionCompat.OnCommitContentListener,
                CancellationSignal.OnCancelListener,
                AccessibilityViewCommand,
                CanvasCompat.CanvasOperation,
                ObjectConstructor,
                ActivityResultCallback {

    public final int kind;
    public final Object target;

    public CallbackAdapter(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    /**
     * target must be the View that owns the input connection.
     */
    @Override
    public final boolean onCommitContent(
            InputContentInfoCompat inputContentInfo,
            int flags,
            Bundle opts
    ) {
        return InputConnectionCompat.a(
                (View) target,
                inputContentInfo,
                flags,
                opts
        );
    }

    @Override
    public final void run(Canvas canvas) {
        MaskableFrameLayout.a((MaskableFrameLayout) target, canvas);
    }

    /**
     * construct is the only method that reads kind. Value 4 treats target as a Class, and any
     * other value as a Constructor.
     */
    @Override
    public Object construct() {
        return switch (kind) {
            case 4 -> ConstructorConstructor.k((Class<?>) target);
            default -> ConstructorConstructor.t((Constructor<?>) target);
        };
    }

    @Override
    public void onActivityResult(Object result) {
        // result arrives untyped through ActivityResultCallback and is cast to ActivityResult.
        // target must be the MainActivity.
        MainActivity.onDeviceOwnerResult((MainActivity) target, (ActivityResult) result);
    }

    @Override
    public void onCancel() {
        // Cancellation is forwarded to the Operation held in target.
        SpecialEffectsController.Operation.a((SpecialEffectsController.Operation) target);
    }

    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments args) {
        return BottomSheetDragHandleView.a((BottomSheetDragHandleView) target, view, args);
    }
}
