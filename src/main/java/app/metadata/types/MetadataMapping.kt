/*
 * Converts the imported s9 types into the app's info objects through extension functions.
 * toTypeInfo recurses into type arguments and is reused by the property, type-parameter and
 * value-parameter mappers. toPropertyDescriptor builds one property's field plus optional getter,
 * setter and delegate AccessorInfo entries, each present only when its d_2 lookup returns a value.
 * toNullability is also used by TypeInfo and TypeParameterInfo to derive nullability from bounds.
 */
package app.metadata.types

import A9.d_2
import o9.s_2
import r9.b_2
import s9.B_2
import s9.J_2
import s9.N_2
import s9.S_2
import s9.X_2
import s9.a_2
import s9.f_2
import s9.k_2
import s9.m_2

internal fun f_2.toTypeArgumentInfo(): TypeArgumentInfo =
    TypeArgumentInfo(this)

/**
 * The return TypeInfo is supplied by the caller instead of being read from the receiver.
 */
internal fun m_2.toFunctionInfo(returnType: TypeInfo): FunctionInfo =
    FunctionInfo(this, returnType)

internal fun B_2.toPropertyInfo(): PropertyInfo =
    ExtensionPropertyInfo(this, m().toTypeInfo())

internal fun J_2.toPropertyDescriptor(): PropertyDescriptor {
    val field = d_2.b(this)?.b()

    // The getter is built only when d_2.c yields a value, and its return type is the property type
    // taken from k().
    val getter = d_2.c(this)?.let {
        AccessorInfo(
            a_2.c(this),
            DeviceProfile.b(j()),
            it.b(),
            it.toString(),
            listOf(),
            k().toTypeInfo(),
            j(),
            hasExplicitDefault = false,
            hasGetterValue = true,
        )
    }
    val setter = d_2.d(this)?.let {
        // When l() is null, a new X_2 named "set-?" is built and given k(), so the setter always
        // has exactly one parameter.
        val setterParameter = l() ?: X_2(b_2.b("set-?", 0)).apply {
            g(k())
        }
        AccessorInfo(
            a_2.c(this),
            DeviceProfile.c(j()),
            it.b(),
            it.toString(),
            listOf(setterParameter.toValueParameterInfo()),
            N_2().apply { n(k_2.a_2("Unit")) }.toTypeInfo(),
            j(),
            hasExplicitDefault = true,
            hasGetterValue = false,
        )
    }
    // The delegate entry takes no parameters, returns Unit and is the only entry with
    // hasSetterValue set.
    val delegate = d_2.g(this)?.let {
        AccessorInfo(
            a_2.c(this),
            DeviceProfile.d(j()),
            it.b(),
            it.toString(),
            listOf(),
            N_2().apply { n(k_2.a_2("Unit")) }.toTypeInfo(),
            j(),
            hasExplicitDefault = false,
            hasGetterValue = false,
            hasSetterValue = true,
        )
    }
    return PropertyDescriptor(this, k().toTypeInfo(), field, getter, setter, delegate)
}

/**
 * Arguments whose a() is null are dropped, so typeArguments can be shorter than k(). Outer type
 * and bounds keep their defaults here.
 */
internal fun N_2.toTypeInfo(): TypeInfo =
    TypeInfo(
        this,
        k().mapNotNull { it.a()?.toTypeInfo() }
    )

internal fun S_2.toTypeParameterInfo(): TypeParameterInfo =
    TypeParameterInfo(this, f().map { it.toTypeInfo() })

internal fun X_2.toValueParameterInfo(): ValueParameterInfo =
    ValueParameterInfo(this, f().toTypeInfo())


// Nullable when marked so or when every upper bound is nullable; otherwise follows the enclosing bound.
internal fun toNullability(isNullable: Boolean, upperBounds: List<TypeInfo>, extendsBound: TypeInfo?): s_2 {
    return when {
        isNullable -> s_2.NULLABLE
        // This guard matters because all on an empty list is true. For example, bounds [NULLABLE,
        // NONNULL] with no extendsBound give NONNULL.
        upperBounds.isNotEmpty() -> {
            if (upperBounds.all { it.nullability == s_2.NULLABLE }) {
                s_2.NULLABLE
            } else {
                extendsBound?.nullability ?: s_2.NONNULL
            }
        }
        else -> extendsBound?.nullability ?: s_2.NONNULL
    }
}
