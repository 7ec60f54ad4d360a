/*
 * Category model read from JSON by Jackson, which ignores unknown properties; every field is
 * nullable and has a default.
 */
package com.miterix.phoenixplayer2.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Category(
    val id: String? = "*",
    val title: String? = "All",
    val modified: Boolean? = false,
    val number: Int? = -1,
    val alias: String? = "N/A",
    val activeSub: Boolean? = false,
    val censored: Boolean? = false

) {
    companion object {

        const val FAVORITE: String = "FAVORITE"
    }
    /**
     * Only id and title are printed; the other fields are left out.
     */
    override fun toString(): String {
        return "Category{id:$id, title:$title}"
    }
}
