/*
 * Wires the TV app by hand, with one AppPreferences at the root. The OkHttp client adds the stored
 * access token to each request, retries through interceptWithRetry and lets TokenAuthenticator
 * handle 401 replies. Retrofit builds ApiService and TextApi on that client, the Room database
 * supplies the DAOs, and the repositories combine them. Lazy use cases are single instances shared
 * across screens, while the use cases made inside viewModelFactory are new for each view model.
 */
package com.talbetix.tv

import android.app.Application
import androidx.core.content.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import storage.StoredSettings
import androidx.room.Room
import api.ApiService
import api.TextApi
import auth.CheckLoginUseCase
import com.talbetix.data.local.AppDatabase
import com.talbetix.data.network.RetryState
import com.talbetix.data.network.TokenAuthenticator
import com.talbetix.data.network.interceptWithRetry
import com.talbetix.data.repository.implement.AvatarRepositoryImpl
import com.talbetix.data.repository.implement.MovieRepositoryImpl
import com.talbetix.data.repository.implement.SettingRepositoryImpl
import com.talbetix.data.repository.implement.UserRepositoryImpl
import com.talbetix.domain.usecase.avatar.GetAvatarsUseCase
import com.talbetix.domain.usecase.movie.*
import com.talbetix.domain.usecase.setting.IpInfoUseCase
import com.talbetix.domain.usecase.setting.LatestVersionUseCase
import com.talbetix.domain.usecase.user.*
import com.talbetix.tv.ui.activity.TVViewModel
import com.talbetix.tv.ui.change_password.TvChangePasswordViewModel
import com.talbetix.tv.ui.contact.TvContactViewModel
import com.talbetix.tv.ui.continuewatch.TvContinueWatchViewModel
import com.talbetix.tv.ui.episodelist.TvEpisodeListViewModel
import com.talbetix.tv.ui.history.TvHistoryViewModel
import com.talbetix.tv.ui.home.TvHomeViewModel
import com.talbetix.tv.ui.login.code.TvCodeLoginViewModel
import com.talbetix.tv.ui.login.email.TvLoginViewModel
import com.talbetix.tv.ui.manage_profile.TvManageProfileViewModel
import com.talbetix.tv.ui.movie_detail.TvMovieDetailViewModel
import com.talbetix.tv.ui.movies.TvMoviesViewModel
import com.talbetix.tv.ui.mylist.TvMyListViewModel
import com.talbetix.tv.ui.player.TvPlayerViewModel
import com.talbetix.tv.ui.profile.TvProfileViewModel
import com.talbetix.tv.ui.register.TvRegisterViewModel
import com.talbetix.tv.ui.search.TvSearchViewModel
import com.talbetix.tv.ui.splash.TvSplashViewModel
import com.talbetix.tv.ui.tvseries.TvSeriesViewModel
import credentials.SavedCredentials
import endpoint.ApiEndpoints
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import mapper.*
import okhttp3.OkHttpClient
import preference.EncryptedPreference
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import storage.AppPreferences
import usecase.*

/**
 * Builds the app's objects once, on first use: network, database, repositories, use cases and the
 * factory of every view model. Set the base URL before the first network use.
 */
class AppContainer(private val app: Application) {
    // Every repository, the token interceptor and TokenAuthenticator read from this one instance,
    // which includes the stored login and base URL.
    val preferences by lazy { AppPreferences(app) }

    // commit = true writes synchronously, so the URL is stored when this returns. Retrofit reads
    // the base URL only once, when first built, so a later call has no effect on the Retrofit
    // already made.
    fun setBaseUrl(url: String) = preferences.sharedPreferences.edit(commit = true) { putString(ApiEndpoints.baseUrlKey(), url) }

    // This bare client has no interceptors or authenticator. client is derived from it with
    // newBuilder, which shares its connection pool and dispatcher, and TokenAuthenticator is given
    // this bare client.
    private val plainClient by lazy { OkHttpClient() }
    // Interceptors run in the order added, so interceptWithRetry already sees the Authorization
    // header. runBlocking lets the retry step run as a coroutine while it blocks the OkHttp call
    // thread until it finishes. OkHttp asks the authenticator for a new request when a reply is
    // 401.
    val client: OkHttpClient by lazy {
        // The closure captures this single RetryState, so every request made through client shares
        // one count.
        val retryState = RetryState()
        plainClient.newBuilder()
            .addInterceptor { chain ->
                val token = StoredSettings.login(preferences)?.data?.token?.token
                // The token is read afresh for each request, so a new login or refresh applies at
                // once. With no stored token the request goes out unchanged. Otherwise the header
                // is set to tokenType, a space and the token, replacing any Authorization header
                // already there.
                chain.proceed(
                    if (token == null) chain.request()
                    else chain.request().newBuilder().header("Authorization", "${ApiEndpoints.tokenType()} $token").build()
                )
            }
            .addInterceptor { chain -> runBlocking { interceptWithRetry(chain, retryState) } }
            .authenticator(TokenAuthenticator(preferences, plainClient))
            .build()
    }
    // The first use of apiService or textApi builds this and reads the base URL at that moment.
    // Retrofit's baseUrl throws if the stored value is not a valid HTTP URL. Bodies use the Moshi
    // instance held by preferences.
    private val retrofit by lazy {
        Retrofit.Builder().baseUrl(StoredSettings.baseUrl(preferences)).client(client)
            .addConverterFactory(MoshiConverterFactory.create(preferences.moshi)).build()
    }
    // ApiService and TextApi share one Retrofit, so both go through the token and retry
    // interceptors.
    val apiService: ApiService by lazy { retrofit.create(ApiService::class.java) }
    val textApi: TextApi by lazy { retrofit.create(TextApi::class.java) }

    // The builder does not allow main-thread queries, so DAO calls must run off the main thread or
    // Room throws.
    val database by lazy { Room.databaseBuilder(app, AppDatabase::class.java, "talbetix.db").build() }
    // This scope goes only to MovieRepositoryImpl. SupervisorJob keeps one failed child from
    // cancelling the others, and Dispatchers.IO keeps the work off the main thread.
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // It needs all three DAOs, so its first use also opens the database and builds Retrofit.
    val movieRepository by lazy {
        MovieRepositoryImpl(
            apiService, preferences, database.watchListDao(), database.historyDao(), database.continueWatchDao(),
            app, appScope, preferences.moshi
        )
    }
    val userRepository by lazy { UserRepositoryImpl(apiService, preferences, database.watchListDao()) }
    val settingRepository by lazy { SettingRepositoryImpl(apiService, textApi, preferences) }
    val avatarRepository by lazy { AvatarRepositoryImpl(apiService, preferences) }
    val encryptedPreference by lazy { EncryptedPreference(preferences.sharedPreferences) }

    // These mappers are made eagerly, and one instance of each is shared by the use cases below.
    private val movieMapper = MovieMapper()
    private val loginMapper = LoginMapper()

    val checkLogin by lazy { CheckLoginUseCase(userRepository) }
    val latestVersion by lazy { LatestVersionUseCase(settingRepository, LatestVersionMapper()) }
    // movieDetail is shared: one instance serves seven view models, including home, movies,
    // series, my list, history, continue watch and movie detail.
    val movieDetail by lazy { GetMovieDetailUseCase(movieRepository, movieMapper, userRepository) }
    val continueWatchList by lazy {
        GetContinueWatchListUseCase(movieRepository, ContinueWatchMapper(), ContinueLocalWatchMapper(), ContinueWatchEntityMapper())
    }
    val listEpisode by lazy { GetListEpisodeUseCase(movieRepository, EpisodeMapper()) }
    val listSeason by lazy { GetListSeasonUseCase(movieRepository, SeasonMapper()) }
    val movies by lazy { GetMoviesUseCase(movieRepository, movieMapper) }
    // Made eagerly and passed to both TVViewModel and TvPlayerViewModel, so the two share the same
    // instances.
    val netCache = NetCacheUseCase()
    val fbLog = FbLogUseCase()

    // Builds each listed view model class with its dependencies. Android calls create once per
    // owner and key and then keeps the result, so a screen keeps its view model across
    // configuration changes.
    val viewModelFactory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
            TVViewModel::class.java -> TVViewModel(
                latestVersion, SessionUseCase(preferences), VersionNameUseCase(preferences),
                RemoteConfigUseCase(preferences), LadUseCase(preferences), app, netCache, fbLog
            )
            // Splash gets SavedCredentials built on encryptedPreference, along with the shared
            // checkLogin and latestVersion.
            TvSplashViewModel::class.java -> TvSplashViewModel(
                CheckFirstRunUseCase(userRepository), checkLogin, GetUserInfoUseCase(userRepository, UserMapper()),
                latestVersion, SavedCredentials(encryptedPreference)
            )
            // Each sign-in screen gets its own use case over userRepository, with the shared
            // loginMapper.
            TvLoginViewModel::class.java -> TvLoginViewModel(LoginUseCase(userRepository, loginMapper))
            TvCodeLoginViewModel::class.java -> TvCodeLoginViewModel(LoginWithCodeUseCase(userRepository, loginMapper))
            TvRegisterViewModel::class.java -> TvRegisterViewModel(RegisterUseCase(userRepository, loginMapper))
            TvProfileViewModel::class.java -> TvProfileViewModel(LogoutUseCase(movieRepository, userRepository))
            TvManageProfileViewModel::class.java -> TvManageProfileViewModel(
                GetAvatarsUseCase(avatarRepository), GetLocalUserUseCase(userRepository, loginMapper), UpdateAvatarUseCase(userRepository)
            )
            TvChangePasswordViewModel::class.java -> TvChangePasswordViewModel(ChangePasswordUseCase(userRepository))
            TvContactViewModel::class.java -> TvContactViewModel(IpInfoUseCase(encryptedPreference, settingRepository), preferences)
            // HomeMapper wraps the shared movieMapper, so movies in home rows map the same way as
            // everywhere else.
            TvHomeViewModel::class.java -> TvHomeViewModel(
                HomeUseCase(movieRepository, HomeMapper(movieMapper)), movieDetail, continueWatchList, checkLogin
            )
            // Movies and series screens receive the same GetMoviesUseCase instance.
            TvMoviesViewModel::class.java -> TvMoviesViewModel(movies, movieDetail)
            TvSeriesViewModel::class.java -> TvSeriesViewModel(movies, movieDetail)
            TvSearchViewModel::class.java -> TvSearchViewModel(
                SearchUseCase(movieRepository, movieMapper), TopSearchUseCase(movieRepository, movieMapper)
            )
            // The watch list is read through userRepository, and MoviePageMapper wraps the shared
            // movieMapper.
            TvMyListViewModel::class.java -> TvMyListViewModel(GetWatchListUseCase(userRepository, MoviePageMapper(movieMapper)), movieDetail)
            TvHistoryViewModel::class.java -> TvHistoryViewModel(
                GetHistoryUseCase(movieRepository, movieMapper), ClearHistoryUseCase(movieRepository), movieDetail
            )
            TvContinueWatchViewModel::class.java -> TvContinueWatchViewModel(continueWatchList, movieDetail)
            // The detail screen takes eight use cases. Four are shared (detail, episodes, seasons,
            // login check), and four are new (continue-watch removal, and watch-list add, remove
            // and check).
            TvMovieDetailViewModel::class.java -> TvMovieDetailViewModel(
                movieDetail, listEpisode, listSeason, checkLogin, RemoveContinueWatchUseCase(movieRepository),
                AddToWatchListUseCase(movieRepository), RemoveFromWatchListUseCase(movieRepository), InWatchListUseCase(userRepository)
            )
            TvEpisodeListViewModel::class.java -> TvEpisodeListViewModel(listSeason)
            // The player gets the shared episode, season and login use cases, and new ones for
            // episode detail, settings, history and saving progress. It also receives the
            // Application and the shared netCache and fbLog.
            TvPlayerViewModel::class.java -> TvPlayerViewModel(
                listEpisode, GetEpisodeDetailUseCase(movieRepository, EpisodeDetailMapper()),
                GetGeneralSettingsUseCase(preferences), SaveGeneralSettingsUseCase(preferences), listSeason,
                AddToHistoryUseCase(movieRepository, movieMapper), checkLogin,
                ContinueWatchUseCase(movieRepository, userRepository), app, netCache, fbLog
            )
            else -> throw IllegalArgumentException("Unknown view model $modelClass")
        } as T
    }
}
