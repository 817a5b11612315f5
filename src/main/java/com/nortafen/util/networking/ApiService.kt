package com.nortafen.util.networking

import com.nortafen.util.privacycenter.EmailDeleteResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The delete URL's API: the account's parameters (with the hashed password as "validation") go
 * as the JSON body.
 */
interface ApiService {
    @POST("account/delete")
    fun deleteAccount(@Query("user_id") userId: String, @Body params: Map<String, String>): Call<EmailDeleteResponse>
}
