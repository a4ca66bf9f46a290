package vpn.space.ui.screens.promo

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import vpn.space.base.BaseView
import vpn.space.ui.models.TariffDetails

/**
 * Интерфейс для взаимодействия Presenter-а и View экрана тарифов
 */
interface PromoContract {

    interface View : BaseView {
        /**
         * Показать таймер
         * @param time текст таймера
         */
        fun showTimer(time: String)

        /**
         * Показать кнопку покупки
         * @param isVisible - статус отображения кнопки (true - видеть, false - нет)
         */
        fun showBuyButton(isVisible: Boolean)

        /**
         * Показать диалог покупки подписки
         * @param billingClient - клиент для подключения к инструменту покупки
         * @param flowParams - параметры покупки
         */
        fun showSubscriptionDialog(
            billingClient: BillingClient,
            flowParams: BillingFlowParams
        )

        /**
         * Показать тарифы
         * @param tariffDetailsList список тарифов
         */
        fun showTariffs(tariffDetailsList: List<TariffDetails>)

        /**
         * Авторизоваться
         * @param withBuy - авторизация с последующей покупкой
         */
        fun startSignIn(withBuy: Boolean)

        /**
         * Показать диалог подтверждения промо
         */
        fun showPromoSureDialog()

        /**
         * Отобразить диалог с сообщением о необходимости входа в аккаунт
         */
        fun showLoginAlert()
    }

    interface Presenter {
        /**
         * Обработчик выбора тарифа
         * @param newTariffDetails выбранный тариф
         */
        fun onSelectTariff(newTariffDetails: TariffDetails?)

        /**
         * Обработчик действия нажатия "купить"
         */
        fun onBuyClick()

        /**
         * Обработчик действия нажатия "войти"
         */
        fun onLoginClick()

        /**
         * Обработчик нажатия кнопки закрыть
         */
        fun onCloseClick()

        /**
         * Обработчик действия нажатия "не покупать"
         */
        fun onNoBuyClick()
    }
}
