/*
 * Builds runtime ParameterizedType values such as Entity<clsData>, each with exactly one type
 * argument and no owner type.
 */
package com.garlevo.app.core.entity

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object EntityTypes {
    /**
     * The arguments are passed on swapped to match the constructor's (data, raw) order.
     */
    fun newParameterizedType(typeRaw: Type, typeData: Type): ParameterizedType{
        return ParameterizedTypeImpl(typeData, typeRaw)
    }

    fun entityParameterizedType(clsData: Class<*>): ParameterizedType{
        return newParameterizedType(Entity::class.java, clsData)
    }

    private class ParameterizedTypeImpl(private val typeData: Type, private val typeRaw: Type) : ParameterizedType{
        override fun getActualTypeArguments(): Array<Type> {
            return arrayOf(typeData)
        }

        override fun getRawType(): Type {
            return typeRaw
        }

        override fun getOwnerType(): Type? {
            return null
        }
    }
}
