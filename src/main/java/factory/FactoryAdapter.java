/*
 * Supplies three small callbacks from one object: a corner-size transform that wraps absolute
 * sizes in a clamped size, a text-length counter that tolerates null, and a factory that builds an
 * empty collection or map. The kind is fixed at construction, and only construct() reads it.
 */
package factory;

import android.text.Editable;

import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.ClampedCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.internal.ObjectConstructor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

/** Implements several functional interfaces in one class; {@code kind} selects what {@link #construct()} returns. */
public final class FactoryAdapter
        implements ShapeAppearanceModel.CornerSizeUnaryOperator,
                TextInputLayout.LengthCounter,
                ObjectConstructor {
    /**
     * Values 2 through 9 each pick a specific type; any other value, including 0, 1 or a negative,
     * falls to the default map.
     */
    public final int kind;

    public FactoryAdapter(final int kind) {
        this.kind = kind;
    }

    @Override
    public CornerSize apply(final CornerSize theCornerSize) {
        // Absolute sizes are wrapped; every other CornerSize subtype is returned unchanged.
        return theCornerSize instanceof AbsoluteCornerSize
                ? ClampedCornerSize.createFromCornerSize((AbsoluteCornerSize) theCornerSize)
                : theCornerSize;
    }

    @Override
    public int countLength(Editable text) {
        // Null text counts as length 0 rather than failing.
        return text != null ? text.length() : 0;
    }

    @Override
    public Object construct() {
        // Each call returns a new empty instance; for example, kind 4 gives a LinkedHashMap and
        // kind 1 a ConcurrentSkipListMap.
        return switch (kind) {
            case 9 -> new ArrayList<>();
            case 8 -> new LinkedHashSet<>();
            case 7 -> new TreeSet<>();
            case 6 -> new ArrayDeque<>();
            case 5 -> new LinkedTreeMap<>();
            case 4 -> new LinkedHashMap<>();
            case 3 -> new TreeMap<>();
            case 2 -> new ConcurrentHashMap<>();
            default -> new ConcurrentSkipListMap<>();
        };
    }
}
