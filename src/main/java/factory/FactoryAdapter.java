package factory;

import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

/** Implements several functional interfaces in one class; {@code kind} selects what {@link #construct()} returns. */
public final class FactoryAdapter
        implements ShapeAppearanceModel.CornerSizeUnaryOperator,
                TextInputLayout.LengthCounter,
                ObjectConstructor {
    /**
     * Fixed at construction, so an instance always takes the same construct() branch.
     */
    public final int kind;

    public FactoryAdapter(final int kind) {
        this.kind = kind;
    }

    /**
     * Ignores kind, so every instance maps corner sizes the same way.
     */
    @Override
    public CornerSize apply(final CornerSize theCornerSize) {
        return MaskableFrameLayout.b(theCornerSize);
    }

    @Override
    public Object construct() {
        // Only 2 through 9 have their own branch; 0, 1, negatives and values above 9 all reach the
        // default.
        return switch (kind) {
            case 9 -> ConstructorConstructor.j();
            case 8 -> ConstructorConstructor.p();
            case 7 -> ConstructorConstructor.c();
            case 6 -> ConstructorConstructor.b();
            case 5 -> ConstructorConstructor.u();
            case 4 -> ConstructorConstructor.i();
            case 3 -> ConstructorConstructor.f();
            case 2 -> ConstructorConstructor.q();
            default -> ConstructorConstructor.r();
        };
    }
}
