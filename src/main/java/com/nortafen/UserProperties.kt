/*
 * Holds one set of optional user profile attributes in a singleton, filled through chainable
 * setters or setProperties. toJson turns them into a JSONObject that contains only the attributes
 * that are set. Lists are flattened to comma-separated strings and timestamps to yyyy-MM-dd text
 * as they are stored, so toJson just copies the stored values. clearProperties resets everything,
 * and isNotEmpty reports whether anything is set.
 */
package com.nortafen

import androidx.annotation.Keep
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

@Suppress("unused", "MemberVisibilityCanBePrivate")
@Keep
object UserProperties{
    private var age: Int? = null
    private var email: String? = null
    private var gender: GENDER? = null
    private var interests: String? = null
    private var keywords: String? = null
    private var user_creation_date: String? = null
    private var birth_year: String? = null
    private var birth_date: String? = null

    /**
     * Formats epoch milliseconds in the default locale and time zone; for example, 0 becomes
     * "1970-01-01" when the zone is UTC. Any exception yields null, so the date field is cleared
     * rather than set.
     */
    private fun getDateTime(timeMilliSeconds: Long): String? {
        var dateTime: String? = null
        try {
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            dateTime = formatter.format(timeMilliSeconds).toString()
        } catch (ex: Exception) {
        }
        return dateTime
    }

    fun clearProperties() {
        age = null
        email = null
        gender = null
        interests = null
        keywords = null
        user_creation_date = null
        birth_year = null
        birth_date = null
    }

    /**
     * True as soon as any single attribute is non-null.
     */
    fun isNotEmpty() = (
        age != null
        || email != null
        || gender != null
        || interests != null
        || keywords != null
        || user_creation_date != null
        || birth_year != null
        || birth_date != null
    )

    fun setAge(age: Int): UserProperties {
        this.age = age
        return this
    }

    /**
     * Stores only the formatted day, not the timestamp, so the time of day is lost.
     */
    fun setBirthDate(timestamp: Long): UserProperties {
        birth_date = getDateTime(timestamp)
        return this
    }

    fun setBirthYear(birthYear: String): UserProperties {
        this.birth_year = birthYear
        return this
    }

    fun setEmail(email: String): UserProperties {
        this.email = email
        return this
    }

    fun setGender(gender: GENDER): UserProperties {
        this.gender = gender
        return this
    }

    fun setInterests(interests: List<INTERESTS>): UserProperties {
        // joinToString defaults to ", " as separator, so [AUTOMOTIVE, NEWS] is stored as "IAB2,
        // IAB12", the codes rather than the names. An empty list stores an empty string.
        this.interests = interests.joinToString() { it.getValue() }
        return this
    }

    fun setKeywords(keywords: List<String>): UserProperties {
        this.keywords = keywords.joinToString() { it.toString() }
        return this
    }

    /**
     * Only non-null arguments overwrite their field, so passing null keeps the existing value;
     * clearProperties is the way to reset. Unlike the single setters, it returns nothing and
     * cannot be chained.
     */
    fun setProperties( age: Int? = null,
                       email: String? = null,
                       gender: GENDER? = null,
                       interests: List<INTERESTS>? = null,
                       keywords: List<String>? = null,
                       user_creation_date: Long? = null,
                       birth_year: String? = null,
                       birth_date: Long? = null) {
        age?.let { this.age = age }
        email?.let { this.email = email }
        gender?.let { this.gender = gender }
        interests?.let { this.interests = interests.joinToString() { it.getValue() } }
        keywords?.let {this.keywords = keywords.joinToString() { it.toString() } }
        user_creation_date?.let { this.user_creation_date = getDateTime(user_creation_date) }
        birth_year?.let { this.birth_year = birth_year }
        birth_date?.let { this.birth_date =  getDateTime(birth_date) }
    }

    fun setUserCreationDate(timestamp: Long): UserProperties {
        user_creation_date = getDateTime(timestamp)
        return this
    }

    /**
     * Absent attributes are left out rather than written as null, and gender is written by its
     * enum name, M or F.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val json = JSONObject()
        age?.let { json.put("age", it) }
        email?.let { json.put("email", it) }
        gender?.let { json.put("gender", it.name) }
        interests?.let { json.put("interests", it) }
        keywords?.let { json.put("keywords", it) }
        user_creation_date?.let { json.put("user_creation_date", it) }
        birth_year?.let { json.put("birth_year", it) }
        birth_date?.let { json.put("birth_date", it) }
        return json
    }

    /**
     * Plain holder that mirrors the stored attribute types, with lists and dates already held as
     * strings.
     */
    @Keep
    data class Values(
        var age: Int? = null,
        var email: String? = null,
        var gender: GENDER? = null,
        var interests: String? = null,
        var keywords: String? = null,
        var user_creation_date: String? = null,
        var birth_year: String? = null,
        var birth_date: String? = null
    )

    enum class GENDER {
        M,
        F
    }

    /**
     * Each constant carries the code string that setInterests and setProperties store in place of
     * the constant name.
     */
    enum class INTERESTS(private val value: String) {
        ARTS_AND_ENTERTAINMENT("IAB1"),
        AUTOMOTIVE("IAB2"),
        BUSINESS("IAB3"),
        EDUCATION("IAB5"),
        FAMILY_AND_PARENTING("IAB6"),
        HEALTH_AND_FITNESS("IAB7"),
        HOBBIES_AND_INTERESTS("IAB9"),
        HOME_AND_GARDEN("IAB10"),
        LAW_GOVERNMENT_AND_POLITICS("IAB11"),
        NEWS("IAB12"),
        PERSONAL_FINANCE("IAB13"),
        SOCIETY("IAB14"),
        SCIENCE("IAB15"),
        PETS("IAB16"),
        SPORTS("IAB17"),
        STYLE_AND_FASHION("IAB18"),
        TECHNOLOGY_AND_COMPUTING("IAB19"),
        TRAVEL("IAB20"),
        REAL_STATE("IAB21"),
        SHOPPING( "IAB22"),
        RELIGION_AND_SPIRITUALITY("IAB23"),
        UNCATEGORIZED("IAB24"),
        NON_STANDARD_CONTENT("IAB25");

        fun getValue(): String {
            return value
        }
    }
}
