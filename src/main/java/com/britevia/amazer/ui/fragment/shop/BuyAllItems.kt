package com.britevia.amazer.ui.fragment.shop

import com.britevia.amazer.ui.fragment.shop.data.ShopItemInfo
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay

/**
 * Buys every item one after another, waiting for each purchase call to finish,
 * then marks all of the user's avatar items as owned.
 */
class BuyAllItems(private val items: ArrayList<ShopItemInfo>,
                  private val fragment: ShopHomeFragment) {
    /**
     * Each purchase waits until buyAvatarItem sets the flag, polling every 100 ms. If the flag is
     * never set, this never returns. Afterwards every entry in myAvatarListData is marked owned.
     */
    suspend fun buyAll() {

        // Buy shop items
        items.let { items ->
            val bApiCalled = AtomicBoolean(false)
            for (item in items) {
                bApiCalled.set(false)
                fragment.buyAvatarItem(item.idx, bApiCalled)
                while (!bApiCalled.get()) {
                    delay(100)
                }
            }

            for (myItem in fragment.myAvatarListData) {
                if (!myItem.own) {
                    myItem.own = true
                }
            }
        }
    }
}
