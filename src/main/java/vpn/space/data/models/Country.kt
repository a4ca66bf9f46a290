package vpn.space.data.models

/**
 * Constant names double as the two-letter codes. A lookup with Country.valueOf must match the name
 * exactly: it is case-sensitive, and an unknown code such as "Gb" or "XX" throws
 * IllegalArgumentException rather than returning null. Renaming a constant breaks every stored or
 * received code that used the old name.
 */
enum class Country {
    /**
     * Each trailing comment pairs the English name with the Russian one. The code uses only the
     * constant name, so these texts never reach the program. AB is not among the ISO 3166-1
     * alpha-2 assigned codes, so a platform locale lookup by this code may not find it.
     */
    AB,  // Abkhazia 	Абхазия
    AU,  // Australia 	Австралия
    AT,  // Austria 	Австрия
    AZ,  // Azerbaijan 	Азербайджан
    AL,  // Albania 	Албания
    DZ,  // Algeria 	Алжир
    AS,  // American Samoa 	Американское Самоа
    AI,  // Anguilla 	Ангилья
    AO,  // Angola 	Ангола
    AD,  // Andorra 	Андорра
    AQ,  // Antarctica 	Антарктида
    AG,  // Antigua and Barbuda 	Антигуа и Барбуда
    AR,  // Argentina 	Аргентина
    AM,  // Armenia 	Армения
    AW,  // Aruba 	Аруба
    AF,  // Afghanistan 	Афганистан
    BS,  // Bahamas 	Багамы
    BD,  // Bangladesh 	Бангладеш
    BB,  // Barbados 	Барбадос
    BH,  // Bahrain 	Бахрейн
    BY,  // Belarus 	Белоруссия
    BZ,  // Belize 	Белиз
    BE,  // Belgium 	Бельгия
    BJ,  // Benin 	Бенин
    BM,  // Bermuda 	Бермуды
    BG,  // Bulgaria 	Болгария
    BO,  // Bolivia 	Боливия
    BQ,  // Bonaire 	Бонэйр
    BA,  // Bosnia and Herzegovina 	Босния и Герцеговина
    BW,  // Botswana 	Ботсвана
    BR,  // Brazil 	Бразилия
    IO,  // The British Indian Ocean Territory 	Британская территория в Индийском океане
    BN,  // Brunei Darussalam 	Бруней-Даруссалам
    BF,  // Burkina Faso 	Буркина-Фасо
    BI,  // Burundi 	Бурунди
    BT,  // Bhutan 	Бутан
    VU,  // Vanuatu 	Вануату
    HU,  // Hungary 	Венгрия
    VE,  // Bolivarian Republic of Venezuela 	Венесуэла
    VG,  // Virgin Islands, British 	Виргинские острова (Британские)
    VI,  // Virgin Islands, United States 	Виргинские острова (США)
    VN,  // Vietnam 	Вьетнам
    GA,  // Gabonese 	Габон
    HT,  // Haiti 	Гаити
    GY,  // Guyana 	Гайана
    GM,  // Gambia 	Гамбия
    GH,  // Ghana 	Гана
    GP,  // Guadeloupe 	Гваделупа
    GT,  // Guatemala 	Гватемала
    GN,  // Guinea 	Гвинея
    GW,  // Guinea-Bissau 	Гвинея-Бисау
    DE,  // Germany 	Германия
    GG,  // Guernsey 	Гернси
    GI,  // Gibraltar 	Гибралтар
    HN,  // Honduras 	Гондурас
    HK,  // Hong Kong 	Гонг-Конг
    GD,  // Grenada 	Гренада
    GL,  // Greenland 	Гренландия
    GR,  // Greece 	Греция
    GE,  // Georgia 	Грузия
    GU,  // Guam 	Гуам
    DK,  // Denmark 	Дания
    JE,  // Jersey 	Джерси
    DJ,  // Djibouti 	Джибути
    DM,  // Dominica 	Доминика
    DO,  // Dominican Republic 	Доминиканская Республика
    EG,  // Egypt 	Египет
    ZM,  // Zambia 	Замбия
    EH,  // Western Sahara 	Западная Сахара
    ZW,  // Zimbabwe 	Зимбабве
    IL,  // Israel 	Израиль
    IN,  // India 	Индия
    ID,  // Indonesia 	Индонезия
    JO,  // Jordan 	Иордания
    IQ,  // Iraq 	Ирак
    IR,  // Iran 	Иран
    IE,  // Ireland 	Ирландия
    IS,  // Iceland 	Исландия
    ES,  // Spain 	Испания
    IT,  // Italy 	Италия
    YE,  // Yemen 	Йемен
    CV,  // Cabo Verde 	Кабо-Верде
    KZ,  // Kazakhstan 	Казахстан
    KH,  // Cambodia 	Камбоджа
    CM,  // Cameroon 	Камерун
    CA,  // Canada 	Канада
    QA,  // Qatar 	Катар
    KE,  // Kenya 	Кения
    CY,  // Cyprus 	Кипр
    KG,  // Kyrgyzstan 	Киргизия
    KI,  // Kiribati 	Кирибати
    CN,  // China 	Китай
    CC,  // Cocos (Keeling) Islands 	Кокосовые острова
    CO,  // Colombia 	Колумбия
    KM,  // Comoros 	Коморы
    CG,  // Congo 	Конго
    CD,  // Congo, the Democratic Republic of the 	Конго (ДРК)
    KP,  // Korea, North 	Корея (КНДР)
    KR,  // Korea, South 	Корея (РК)
    CR,  // Costa Rica 	Коста-Рика
    CI,  // Cote d`Ivoire 	Кот д`Ивуар
    CU,  // Cuba 	Куба
    KW,  // Kuwait 	Кувейт
    CW,  // Curacao 	Кюрасао
    LA,  // Lao People’s Democratic Republic 	Лаос
    LV,  // Latvia 	Латвия
    LS,  // Lesotho 	Лесото
    LB,  // Lebanon 	Ливан
    LY,  // Libya 	Ливия
    LR,  // Liberia 	Либерия
    LI,  // Liechtenstein 	Лихтенштейн
    LT,  // Lithuania 	Литва
    LU,  // Luxembourg 	Люксембург
    MU,  // Mauritius 	Маврикий
    MR,  // Mauritania 	Мавритания
    MG,  // Madagascar 	Мадагаскар
    YT,  // Mayotte 	Майотта
    MO,  // Macao 	Макао
    MW,  // Malawi 	Малави
    MY,  // Malaysia 	Малайзия
    ML,  // Mali 	Мали
    UM,  // Minor Outlying Islands (U.S.) 	Малые Тихоокеанские острова (США)
    MV,  // Maldives 	Мальдивы
    MT,  // Malta 	Мальта
    MA,  // Morocco 	Марокко
    MQ,  // Martinique 	Мартиника
    MH,  // Marshall Islands 	Маршалловы Острова
    MX,  // Mexico 	Мексика
    FM,  // Micronesia, Federated States of 	Микронезия (Федеративные Штаты)
    MZ,  // Mozambique 	Мозамбик
    MD,  // Moldova 	Молдавия
    MC,  // Monaco 	Монако
    MN,  // Mongolia 	Монголия
    MS,  // Montserrat 	Монтсеррат
    MM,  // Myanmar 	Мьянма
    NA,  // Namibia 	Намибия
    NR,  // Nauru 	Науру
    NP,  // Nepal 	Непал
    NE,  // Niger 	Нигер
    NG,  // Nigeria 	Нигерия
    NL,  // Netherlands 	Нидерланды
    NI,  // Nicaragua 	Никарагуа
    NU,  // Niue 	Ниуэ
    NZ,  // New Zealand 	Новая Зеландия
    NC,  // Caledonia 	Новая Каледония
    NO,  // Norway 	Норвегия
    AE,  // United Arab Emirates 	ОАЭ
    OM,  // Oman 	Оман
    BV,  // Bouvet Island 	Остров Буве
    IM,  // Isle of Man 	Остров Мэн
    NF,  // Norfolk Island 	Остров Норфолк
    CX,  // Christmas Island 	Остров Рождества
    HM,  // Heard Island and McDonald Islands 	Остров Херд и Острова Макдональд
    KY,  // Cayman Islands 	Острова Кайман
    CK,  // Cook Islands 	Острова Кука
    TC,  // Turks and Caicos Islands 	Тёркс и Кайкос
    PK,  // Pakistan 	Пакистан
    PW,  // Palau 	Палау
    PS,  // Palestine, State of 	Государство Палестина
    PA,  // Panama 	Панама
    VA,  // Holy See (Vatican City State) 	Ватикан (Папский Престол)
    PG,  // Papua New Guinea 	Папуа — Новая Гвинея
    PY,  // Paraguay 	Парагвай
    PE,  // Peru 	Перу
    PN,  // Pitcairn 	Питкэрн
    PL,  // Poland 	Польша
    PT,  // Portugal 	Португалия
    PR,  // Puerto Rico 	Пуэрто-Рико
    MK,  // North Macedonia, Republic of 	Македония (САРМ)
    RE,  // Reunion 	Реюньон
    RU,  // Russian Federation 	Россия
    RW,  // Rwanda 	Руанда
    RO,  // Romania 	Румыния
    WS,  // Samoa 	Самоа
    SM,  // San Marino 	Сан-Марино
    ST,  // Sao Tome and Principe 	Сан-Томе и Принсипи
    SA,  // Saudi Arabia 	Саудовская Аравия
    SZ,  // Swaziland 	Свазиленд (Эсватини)
    SH,  // Saint Helena 	Святая Елена
    MP,  // Northern Mariana Islands 	Северные Марианские острова
    BL,  // Saint Barthelemy 	Сен-Бартелеми
    MF,  // Saint Martin (French part) 	Сен-Мартен (Франция)
    SN,  // Senegal 	Сенегал
    VC,  // Saint Vincent and the Grenadines 	Сент-Винсент и Гренадины
    LC,  // Saint Lucia 	Сент-Люсия
    KN,  // Saint Kitts and Nevis 	Сент-Китс и Невис
    PM,  // Saint Pierre and Miquelon 	Сен-Пьер и Микелон
    RS,  // Serbia 	Сербия
    SC,  // Seychelles 	Сейшельские острова
    SG,  // Singapore 	Сингапур
    SX,  // Sint Maarten (Dutch part) 	Синт-Мартен (Нидерланды)
    SY,  // Syrian Arab Republic 	Сирия
    SK,  // Slovakia 	Словакия
    SI,  // Slovenia 	Словения
    /**
     * GB and UK further down are separate constants. A comparison or when branch against one never
     * matches the other.
     */
    GB,  // United Kingdom 	Соединённое Королевство
    US,  // United States 	Соединённые Штаты Америки
    SB,  // Solomon Islands 	Соломоновы Острова
    SO,  // Somalia 	Сомали
    SD,  // Sudan 	Судан
    SR,  // Suriname 	Суринам
    SL,  // Sierra Leone 	Сьерра-Леоне
    TJ,  // Tajikistan 	Таджикистан
    TH,  // Thailand 	Таиланд
    TW,  // Taiwan (Province of China) 	Тайвань
    TZ,  // Tanzania, United Republic of 	Танзания
    TL,  // Timor-Leste 	Восточный Тимор
    TG,  // Togo 	Того
    TK,  // Tokelau 	Токелау
    TO,  // Tonga 	Тонга
    TT,  // Trinidad and Tobago 	Тринидад и Тобаго
    TV,  // Tuvalu 	Тувалу
    TN,  // Tunisia 	Тунис
    TM,  // Turkmenistan 	Туркмения
    TR,  // Turkey 	Турция
    UG,  // Uganda 	Уганда
    UZ,  // Uzbekistan 	Узбекистан
    UA,  // Ukraine 	Украина
    WF,  // Wallis and Futuna 	Уоллис и Футуна
    UY,  // Uruguay 	Уругвай
    FO,  // Faroe Islands 	Фарерские острова
    FJ,  // Fiji 	Фиджи
    PH,  // Philippines 	Филиппины
    FI,  // Finland 	Финляндия
    FK,  // Falkland Islands (Malvinas) 	Фолклендские острова (Мальвинские)
    FR,  // France 	Франция
    GF,  // French Guiana 	Французская Гвиана
    PF,  // French Polynesia 	Французская Полинезия
    TF,  // French Southern Territories 	Французские Южные и Антарктические Территории
    HR,  // Croatia 	Хорватия
    CF,  // Central African Republic 	Центрально-Африканская Республика
    TD,  // Chad 	Чад
    ME,  // Montenegro 	Черногория
    CZ,  // Czech Republic 	Чехия
    CL,  // Chile 	Чили
    CH,  // Switzerland 	Швейцария
    SE,  // Sweden 	Швеция
    SJ,  // Svalbard and Jan Mayen 	Шпицберген и Ян-Майен
    LK,  // Sri Lanka 	Шри-Ланка
    EC,  // Ecuador 	Эквадор
    GQ,  // Equatorial Guinea 	Экваториальная Гвинея
    AX,  // Aland Islands 	Аландские острова
    SV,  // El Salvador 	Эль-Сальвадор
    ER,  // Eritrea 	Эритрея
    EE,  // Estonia 	Эстония
    ET,  // Ethiopia 	Эфиопия
    ZA,  // South Africa 	ЮАР
    GS,  // South Georgia and the South Sandwich Islands 	Южная Георгия и Южные Сандвичевы Острова
    /**
     * OS is not among the ISO 3166-1 alpha-2 assigned codes either. Locale-based name lookup may
     * return the raw code.
     */
    OS,  // South Ossetia 	Южная Осетия
    SS,  // South Sudan 	Южный Судан
    JM,  // Jamaica 	Ямайка
    JP,  // Japan 	Япония
    /**
     * UK carries no trailing name. It takes its own ordinal after JP, and valueOf("UK") returns
     * this constant, not GB.
     */
    UK
}
