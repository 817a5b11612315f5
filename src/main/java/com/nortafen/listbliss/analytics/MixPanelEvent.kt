/*
 * Builds analytics events, each pairing a fixed snake_case event name with a JSONObject of
 * properties copied from the caller's arguments. Every factory sits in the companion object and
 * creates a new JSONObject, so no two returned events share a property map. An Event carries only
 * data; MixPanelService.track takes one and sends its name and properties on to Mixpanel, Firebase
 * and Airship.
 */
package com.nortafen.listbliss.analytics

import org.json.JSONObject

class MixPanelEvent {

    /**
     * The JSONObject is mutable, so properties added after creation are sent wherever this same
     * Event is later tracked.
     */
    data class Event(val name: String, val eventProps: JSONObject)

    companion object {
        fun accountDeleted(): Event {
            val props = JSONObject()
            return Event("account_deleted", props)
        }

        /**
         * Each of the five install attribution values is stored under its own key, so the event
         * carries five properties when every argument is set.
         */
        fun appInstall(
            status: String,
            mediaSource: String,
            campaign: String,
            afAdset: String,
            afAd: String
        ): Event {
            val props = JSONObject().apply {
                put("status", status)
                put("media_source", mediaSource)
                put("campaign", campaign)
                put("af_adset", afAdset)
                put("af_ad", afAd)
            }
            return Event("app_install", props)
        }

        fun applicationClosed(): Event {
            val props = JSONObject()
            return Event("application_closed", props)
        }

        fun applicationOpened(): Event {
            val props = JSONObject()
            return Event("application_opened", props)
        }

        fun barcodeScanOpened(): Event {
            val props = JSONObject()
            return Event("barcode_scan_opened", props)
        }

        /**
         * result_found is stored as the string "true" or "false", not a JSON boolean; for example,
         * barcodeScanned(false) yields {"result_found":"false"}, and consumers must compare text.
         */
        fun barcodeScanned(resultFound: Boolean): Event {
            val props = JSONObject().apply {
                if (resultFound) {
                    put("result_found", "true")
                } else {
                    put("result_found", "false")
                }
            }
            return Event("barcode_scanned", props)
        }

        /**
         * listAdded, listDeleted and share use the same list_name and list_type keys and differ
         * only in event name, so reports can join them on those keys.
         */
        fun listAdded(name: String, listType: String): Event {
            val props = JSONObject().apply {
                put("list_name", name)
                put("list_type", listType)
            }
            return Event("list_added", props)
        }

        fun listDeleted(name: String, listType: String): Event {
            val props = JSONObject().apply {
                put("list_name", name)
                put("list_type", listType)
            }
            return Event("list_deleted", props)
        }

        /**
         * The three list item events share one layout: list name, item name and list type under
         * fixed keys.
         */
        fun listItemCompleted(listName: String, itemName: String, listType: String): Event {
            val props = JSONObject().apply {
                put("list_name", listName)
                put("list_item_name", itemName)
                put("list_type", listType)
            }
            return Event("list_item_completed", props)
        }

        fun listItemDeleted(listName: String, itemName: String, listType: String): Event {
            val props = JSONObject().apply {
                put("list_name", listName)
                put("list_item_name", itemName)
                put("list_type", listType)
            }
            return Event("list_item_deleted", props)
        }

        fun listItemUpdated(listName: String, itemName: String, listType: String): Event {
            val props = JSONObject().apply {
                put("list_name", listName)
                put("list_item_name", itemName)
                put("list_type", listType)
            }
            return Event("list_item_updated", props)
        }

        /**
         * login and signup both record how the user authenticated under the single key type.
         */
        fun login(type: String): Event {
            val props = JSONObject().apply {
                put("type", type)
            }
            return Event("login", props)
        }

        fun logout(): Event {
            val props = JSONObject()
            return Event("logout", props)
        }

        fun messageCenterOpened(): Event {
            val props = JSONObject()
            return Event("message_center_opened", props)
        }

        fun pushNotificationOpened(): Event {
            val props = JSONObject()
            return Event("push_notification_opened", props)
        }

        fun screenViewed(screenName: String): Event {
            val props = JSONObject().apply {
                put("screen_name", screenName)
            }
            return Event("screen_viewed", props)
        }

        fun share(listName: String, listType: String): Event {
            val props = JSONObject().apply {
                put("list_name", listName)
                put("list_type", listType)
            }
            return Event("share", props)
        }

        fun signup(type: String): Event {
            val props = JSONObject().apply {
                put("type", type)
            }
            return Event("signup", props)
        }
    }
}
