// Stand-in for the app's backend API (not available here): a MockWebServer dispatcher with in-memory state over catalog.json.
package backend

import java.awt.image.BufferedImage
import java.util.UUID
import javax.imageio.ImageIO
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.Headers.Companion.headersOf
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

/** Serves the app's endpoints on localhost; access tokens live [tokenLifetimeMs]. Start with [Backend.start]. */
class Backend(private val tokenLifetimeMs: Long) : Dispatcher() {
    private class Fail(val code: Int, message: String) : Exception(message)

    private val catalog = JSONObject(Backend::class.java.getResource("/catalog.json")!!.readText())
    private val titles = catalog.getJSONArray("titles").objects()
    private val accounts = catalog.getJSONArray("accounts").objects().toMutableList()
    private val access = HashMap<String, Pair<JSONObject, Long>>()
    private val refresh = HashMap<String, JSONObject>()
    private val watchList = HashMap<Long, MutableList<Long>>()
    private val continueWatch = HashMap<Long, MutableList<JSONObject>>()
    private var lastId = 0L

    /** The latest app version (versionCode, isEnabled); a test may change it. */
    val version: JSONObject = catalog.getJSONObject("version")
    val server = MockWebServer().also { it.dispatcher = this }

    /** The base URL, ending "/". */
    val url: String get() = server.url("/").toString()

    companion object {
        /** Brings a new backend up on a free localhost port. */
        fun start(tokenLifetimeMs: Long = 3_600_000): Backend = Backend(tokenLifetimeMs).apply { server.start() }
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse = try {
        route(request).let { if (it is MockResponse) it else json(200, it) }
    } catch (e: Fail) {
        json(e.code, JSONObject().put("message", e.message))
    } catch (e: Exception) {
        json(400, JSONObject().put("message", "Bad request: ${e.message}"))
    }

    private fun route(r: RecordedRequest): Any {
        val s = r.url.pathSegments
        val body by lazy { r.body?.utf8().orEmpty().ifEmpty { "{}" } }
        val b by lazy { JSONObject(body) }
        return when ("${r.method} ${s[0]}") {
            "POST auth" -> when (s[1]) {
                "login" -> accounts.firstOrNull { a ->
                    b.optString("username").let { it == a.getString("username") || it.equals(a.getString("email"), true) }
                }?.takeIf { it.getString("password") == b.optString("password") }?.let(::signIn)
                    ?: fail(400, "Wrong username or password")
                "login-code" -> b.optString("code").let { c -> accounts.firstOrNull { c.isNotEmpty() && it.optString("code") == c } }
                    ?.let(::signIn) ?: fail(400, "Unknown sign-in code")
                "register" -> register(b)
                "refresh" -> JSONObject().put("data", tokens(refresh.remove(b.optString("refreshToken")) ?: fail(401, "Invalid refresh token")))
                "logout" -> JSONObject().also { refresh.remove(b.optString("refreshToken")) }
                else -> fail(404, "Not found")
            }
            "GET user" -> JSONObject().put("user", user(account(r)))
            "POST user" -> account(r).let { a ->
                if (s[1] == "password") {
                    if (b.optString("oldPassword") != a.getString("password")) fail(400, "The old password is wrong")
                    if (b.optString("newPassword").isEmpty()) fail(400, "The new password is empty")
                    JSONObject().also { a.put("password", b.getString("newPassword")) }
                } else user(profile(a, b))
            }
            "GET avatars" -> JSONObject().put("items", JSONArray((1..catalog.getInt("avatars")).map {
                JSONObject().put("id", it).put("url", "${url}media/avatar-$it.png")
            }))
            "GET watchlist" -> account(r).let { a ->
                val type = r.url.queryParameter("orderBy")
                val ids = list(watchList, a).filter { id -> type !in listOf("movie", "tv") || title(id).getString("type") == type }
                JSONObject().put("items", JSONArray(page(ids, r).map { movie(title(it)) })).put("page", number(r, "page", 1))
            }
            "POST watchlist" -> list(watchList, account(r)).let { ids ->
                if (s[1] == "contains") JSONObject().put("ids", JSONArray(JSONArray(body).let { a -> (0 until a.length()).map { a.optLong(it) } }.filter { it in ids }))
                else JSONObject().also { title(b.getLong("movieId")); ids.remove(b.getLong("movieId")); ids.add(0, b.getLong("movieId")) }
            }
            "DELETE watchlist" -> JSONObject().also { list(watchList, account(r)).remove(s[1].toLong()) }
            "GET continue-watch" -> JSONArray(page(list(continueWatch, account(r)), r))
            "POST continue-watch" -> saveProgress(account(r), b)
            "DELETE continue-watch" -> JSONObject().also { list(continueWatch, account(r)).removeAll { it.getLong("movieId") == s[1].toLong() } }
            "GET home" -> JSONObject().put("data", JSONArray(listOf(row("Featured", "featured", titles.filter { it.optBoolean("featured") })) +
                titles.map { it.getString("genre") }.distinct().map { g -> row(g, "movies", titles.filter { it.getString("genre") == g }) }))
            "GET movies" -> when (s[1]) {
                "search" -> titles.filter { it.getString("name").contains(r.url.queryParameter("keyword").orEmpty(), true) }
                "top-search", "popular" -> titles.sortedByDescending { it.getInt("views") }
                "trending" -> titles.sortedByDescending { it.getInt("trend") }
                "newest" -> titles.sortedWith(compareByDescending<JSONObject> { it.getInt("year") }.thenByDescending { it.getLong("id") })
                else -> return movie(title(s[1].toLong()).also { it.put("views", it.getInt("views") + 1) })
            }.filter { s.size < 3 || it.getString("type") == s[2] }.let { JSONObject().put("items", JSONArray(page(it, r).map(::movie))) }
            "GET seasons" -> seasons(title(number(r, "movieId", 0).toLong()), if (r.headers["Authorization"] == null) null else account(r))
            "GET episodes" -> episode(s[1].toLong())
            "GET settings" -> catalog.getJSONObject("settings").let {
                JSONObject().put("player", JSONObject().put("players", it.getJSONArray("players")))
                    .put("downloader", JSONObject().put("url", "${url}download/"))
                    .put("contactLink", JSONObject().put("url", url + it.getString("contact"))).put("intSetting", it.getString("intSetting"))
            }
            "GET version" -> JSONObject().put("versionCode", version.getInt("versionCode")).put("isEnabled", version.getBoolean("isEnabled"))
                .put("downloadUrl", "${url}download/app-${version.getInt("versionCode")}.apk")
            "GET download" -> if (s[1] != "app-${version.getInt("versionCode")}.apk") fail(404, "No such file")
                else file("application/vnd.android.package-archive", "Stand-in update package ${s[1]}\n".repeat(64).toByteArray())
            "GET media" -> s[1].let { name ->
                when {
                    name.endsWith(".png") -> file("image/png", Buffer().also { out ->
                        val img = BufferedImage(16, 24, BufferedImage.TYPE_INT_RGB)
                        for (x in 0 until 16) for (y in 0 until 24) img.setRGB(x, y, name.hashCode() * 31 + y * 0x0A0A0A)
                        ImageIO.write(img, "png", out.outputStream())
                    }.readByteArray())
                    !episode(name.substringBefore('-').toLong()).toString().contains(name) -> fail(404, "No such file")
                    name.endsWith(".vtt") -> file("text/vtt", "WEBVTT\n\n00:00.000 --> 00:04.000\n${name.removeSuffix(".vtt")}\n".toByteArray())
                    else -> file("video/mp4", "stand-in video $name".toByteArray())
                }
            }
            else -> fail(404, "Not found")
        }
    }

    private fun fail(code: Int, message: String): Nothing = throw Fail(code, message)

    private fun json(code: Int, body: Any) = MockResponse(code, headersOf("Content-Type", "application/json"), body.toString())

    private fun file(type: String, bytes: ByteArray) =
        MockResponse.Builder().setHeader("Content-Type", type).body(Buffer().write(bytes)).build()

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    private fun number(r: RecordedRequest, name: String, default: Int) = r.url.queryParameter(name)?.toInt() ?: default

    private fun <T> page(items: List<T>, r: RecordedRequest) =
        number(r, "limit", 20).let { limit -> items.drop((number(r, "page", 1) - 1) * limit).take(limit) }

    private fun <T> list(lists: HashMap<Long, MutableList<T>>, a: JSONObject) = lists.getOrPut(a.getLong("id")) { ArrayList() }

    private fun title(id: Long) = titles.firstOrNull { it.getLong("id") == id } ?: fail(404, "No such title")

    /** The account of the request's live access token; 401 without one. */
    private fun account(r: RecordedRequest): JSONObject {
        val (a, until) = access[r.headers["Authorization"]?.removePrefix("Bearer ")] ?: fail(401, "Sign-in required")
        return if (System.currentTimeMillis() < until) a else fail(401, "Token expired")
    }

    private fun tokens(a: JSONObject): JSONObject {
        val token = UUID.randomUUID().toString()
        val refreshToken = UUID.randomUUID().toString()
        access[token] = a to System.currentTimeMillis() + tokenLifetimeMs
        refresh[refreshToken] = a
        return JSONObject().put("token", JSONObject().put("token", token)).put("refreshToken", JSONObject().put("token", refreshToken))
    }

    private fun signIn(a: JSONObject) = JSONObject().put("user", user(a)).put("data", tokens(a))

    private fun user(a: JSONObject) = JSONObject().put("id", a.getLong("id")).put("username", a.getString("username"))
        .put("email", a.getString("email")).put("avatarId", a.opt("avatarId"))

    private fun register(b: JSONObject): JSONObject {
        val (username, email, password) = listOf("username", "email", "password").map { b.optString(it).trim() }
        if (username.isEmpty() || email.isEmpty() || password.isEmpty()) fail(400, "Username, email and password are required")
        if (accounts.any { it.getString("email").equals(email, true) }) fail(400, "This email is already registered")
        if (accounts.any { it.getString("username").equals(username, true) }) fail(400, "This username is taken")
        return signIn(JSONObject().put("id", accounts.maxOf { it.getLong("id") } + 1).put("username", username).put("email", email)
            .put("password", password).put("avatarId", JSONObject.NULL).also { accounts += it })
    }

    private fun profile(a: JSONObject, b: JSONObject): JSONObject {
        if (!b.isNull("avatarId")) a.put("avatarId", b.getLong("avatarId").takeIf { it in 1..catalog.getInt("avatars") } ?: fail(400, "No such avatar"))
        b.optString("username").trim().takeIf { it.isNotEmpty() }?.let { name ->
            if (accounts.any { it !== a && it.getString("username").equals(name, true) }) fail(400, "This username is taken")
            a.put("username", name)
        }
        return a
    }

    private fun movie(t: JSONObject) = JSONObject().put("id", t.getLong("id")).put("name", t.getString("name"))
        .put("posterUrl", "${url}media/poster-${t.getLong("id")}.png").put("thumbnailUrl", "${url}media/thumb-${t.getLong("id")}.png")
        .put("hasEpisodes", if (t.getString("type") == "tv") 1 else 0).put("isUpcoming", if (t.optBoolean("upcoming")) 1 else 0)
        .put("trailerYoutubeId", "").put("year", t.getInt("year"))

    private fun row(name: String, layout: String, movies: List<JSONObject>) =
        JSONObject().put("name", name).put("layout", layout).put("movies", JSONArray(movies.map(::movie)))

    /** Episode counts per season: a movie is one season of one episode. */
    private fun counts(t: JSONObject) = t.optJSONArray("seasons")?.let { a -> (0 until a.length()).map { a.getInt(it) } } ?: listOf(1)

    private fun episodeId(t: JSONObject, season: Int, episode: Int) = t.getLong("id") * 1000 + season * 100 + episode

    /**
     * Seasons newest first, each with its episodes in order, flagged from the account's continue-watch entry: its
     * episode is current (with the saved position) and it and the earlier ones of its season are watched. "items" lists
     * every episode as a movie entry (the same path answers the episode list).
     */
    private fun seasons(t: JSONObject, a: JSONObject?): JSONObject {
        val entry = a?.let { list(continueWatch, it).firstOrNull { e -> e.getLong("movieId") == t.getLong("id") } }
        val current = entry?.getLong("episodeId") ?: -1
        val items = JSONArray()
        val seasons = counts(t).mapIndexed { i, n ->
            JSONObject().put("id", episodeId(t, i + 1, 0)).put("number", i + 1).put("episodes", JSONArray((1..n).map { e ->
                val id = episodeId(t, i + 1, e)
                val position = if (id == current) entry!!.getLong("savedDuration") else 0
                items.put(movie(t).put("id", id).put("name", "${t.getString("name")} S${i + 1} E$e")
                    .put("runtime", t.getInt("runtime")).put("position", position))
                JSONObject().put("id", id).put("number", e).put("runtime", t.getInt("runtime")).put("position", position)
                    .put("watched", id / 100 == current / 100 && id <= current).put("current", id == current)
            }))
        }
        return JSONObject().put("seasons", JSONArray(seasons.reversed())).put("items", items)
    }

    private fun episode(id: Long): JSONObject {
        val t = title(id / 1000)
        val season = (id / 100 % 10).toInt()
        val number = (id % 100).toInt()
        if (number < 1 || number > (counts(t).getOrNull(season - 1) ?: 0)) fail(404, "No such episode")
        val names = catalog.getJSONObject("languages")
        val subs = t.getJSONArray("subs").let { a -> (0 until a.length()).map { a.getString(it) } }
        return JSONObject().put("id", id).put("movieId", t.getLong("id")).put("season", season).put("episode", number)
            .put("duration", t.getInt("runtime") * 60_000L)
            .put("streams", JSONArray(t.getJSONArray("q").let { a -> (0 until a.length()).map { a.getString(it) } }.map { q ->
                JSONObject().put("url", "${url}media/$id-${q.lowercase()}.mp4").put("quality", q)
            }))
            .put("subtitles", JSONArray(subs.mapIndexed { i, lang ->
                JSONObject().put("id", id * 10 + i).put("language", lang).put("label", names.getString(lang))
                    .put("url", "${url}media/$id-$lang.vtt").put("isDefault", i == 0)
            }))
    }

    /** Saves the account's progress in a movie (one entry per movie, the newest first). */
    private fun saveProgress(a: JSONObject, b: JSONObject): JSONObject {
        val t = title(b.getLong("movieId"))
        episode(b.getLong("episodeId")).takeIf { it.getLong("movieId") == t.getLong("id") } ?: fail(400, "The episode is not in this title")
        val entries = list(continueWatch, a)
        val old = entries.firstOrNull { it.getLong("movieId") == t.getLong("id") }?.also { entries.remove(it) }
        val now = System.currentTimeMillis()
        val entry = JSONObject().put("id", old?.getLong("id") ?: ++lastId).put("accountId", a.getLong("id"))
        for (k in listOf("movieId", "episodeId", "season", "episode", "duration", "savedDuration", "quality")) entry.put(k, b.get(k))
        entries.add(0, entry.put("createdAt", old?.getLong("createdAt") ?: now).put("updatedAt", now).put("movie", movie(t)))
        return entry
    }
}
