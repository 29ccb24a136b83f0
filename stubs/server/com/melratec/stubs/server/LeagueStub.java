package com.melratec.stubs.server;

import com.selranex.leaguenet.api.BlogStreamItem;
import com.selranex.leaguenet.api.Competition;
import com.selranex.leaguenet.api.Competitor;
import com.selranex.leaguenet.api.CompetitorInfo;
import com.selranex.leaguenet.api.Division;
import com.selranex.leaguenet.api.HomeAway;
import com.selranex.leaguenet.api.League;
import com.selranex.leaguenet.api.Location;
import com.selranex.leaguenet.api.Record;
import com.selranex.leaguenet.api.Response;
import com.selranex.leaguenet.api.Round;
import com.selranex.leaguenet.api.SeasonType;
import com.selranex.leaguenet.api.SocialStreamItem;
import com.selranex.leaguenet.api.Sport;
import com.selranex.leaguenet.api.Status;
import com.selranex.leaguenet.api.Team;
import com.selranex.leaguenet.api.User;
import com.selranex.leaguenet.api.UserTimestamp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Stand-in for the league service (scores.example and league-api.example): its OAuth 2 server,
 * registration and forgot-password pages, users, and the leagues, groups, rounds, games, teams,
 * locations and standings API, all on one in-memory store. Replies are the Response envelope.
 * Only /api/loggedin/* and the POSTs need a Bearer token; an unknown or expired token gets 401.
 * dryRun=true checks and answers but stores nothing.
 */
public class LeagueStub {
	static final String CLIENT_ID = "melratec-android";
	static final String CLIENT_SECRET = "melratec-android-secret";
	private static final String[] SINGLE_ELIMINATION = { "Round of 128", "Round of 64", "Round of 32",
			"Round of 16", "Quarter-finals", "Semi-finals", "Finals" };

	/** Seconds an access token lives. */
	public int tokenLifetime = 3600;

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, String> refreshTokens = new HashMap<>();
	private final Map<String, String> tokenUsers = new HashMap<>();
	private final Map<String, Long> tokenExpiry = new HashMap<>();
	private final List<League> leagues = new ArrayList<>();
	private final List<SocialStreamItem> blog = new ArrayList<>();
	private final List<SocialStreamItem> twitterFeed = new ArrayList<>();
	private int nextId = 1;

	public LeagueStub() {
		addUser("demo", "demo", "Demo", "User", "demo@scores.example");
	}

	public synchronized User addUser(String username, String password, String firstName, String lastName, String email) {
		User user = new User();
		user.setId(nextId++);
		user.setUsername(username);
		user.setFirstName(firstName);
		user.setLastName(lastName);
		user.setEmailAddress(email);
		users.put(username, user);
		passwords.put(username, password);
		return user;
	}

	/** Makes every token of the user expired, as if its lifetime had passed. */
	public synchronized void expireTokens(String username) {
		for (Map.Entry<String, String> token : tokenUsers.entrySet()) {
			if (token.getValue().equals(username)) {
				tokenExpiry.put(token.getKey(), 0L);
			}
		}
	}

	/** The Twitter stand-in publishes the statuses it receives here. */
	synchronized void publishTweet(String text) {
		SocialStreamItem item = new SocialStreamItem();
		item.setText(text);
		twitterFeed.add(0, item);
	}

	synchronized void handle(Http http) throws IOException {
		String[] p = http.path.substring(1).split("/");
		if (http.path.startsWith("/oauth/authorize")) {
			authorize(http);
		} else if (http.path.equals("/oauth/token")) {
			token(http);
		} else if (http.path.equals("/register")) {
			register(http);
		} else if (http.path.equals("/registered") || http.path.equals("/forgot-password")) {
			http.send(200, "text/html", page(http.path.equals("/registered")
					? "Welcome " + http.query.get("username") + ". Log in to continue."
					: "To reset your password, write to support@scores.example from the address you registered with."));
		} else if (p[0].equals("api")) {
			boolean dryRun = "true".equals(http.query.get("dryRun"));
			String user = bearerUser(http, http.path.startsWith("/api/loggedin/") || http.method.equals("POST"));
			http.sendJson(api(http, p, user, dryRun));
		} else {
			throw new Http.Status(404, "Not found: " + http.path);
		}
	}

	// OAUTH 2 AND ACCOUNTS

	private void authorize(Http http) throws IOException {
		String redirect = http.query.get("redirect_uri");
		if (redirect == null || !CLIENT_ID.equals(http.query.get("client_id"))) {
			throw new Http.Status(400, "Unknown client or no redirect_uri");
		}
		String[] credentials = basicCredentials(http);
		if (credentials == null || !credentials[1].equals(passwords.get(credentials[0]))) {
			http.redirect(redirect + "?error=access_denied&error_description=" + Http.encode("Bad username or password"));
			return;
		}
		String code = UUID.randomUUID().toString();
		codes.put(code, credentials[0]);
		// OAuth 2 sends the request's state parameter back with the code and with an error; this
		// stub never returns state.
		http.redirect(redirect + "?code=" + code);
	}

	private void token(Http http) throws IOException {
		Map<String, String> form = http.form();
		String[] client = basicCredentials(http);
		if (client == null) {
			client = new String[] { form.get("client_id"), form.get("client_secret") };
		}
		if (!CLIENT_ID.equals(client[0]) || !CLIENT_SECRET.equals(client[1])) {
			throw new Http.Status(401, "{\"error\":\"invalid_client\"}");
		}
		String username;
		String refreshToken;
		if ("authorization_code".equals(form.get("grant_type"))) {
			// The code is checked only for existence; OAuth 2 also requires the token request's
			// redirect_uri to match the one given at authorization, which is not checked here.
			username = codes.remove(form.get("code"));
			refreshToken = UUID.randomUUID().toString();
		} else if ("refresh_token".equals(form.get("grant_type"))) {
			refreshToken = form.get("refresh_token");
			username = refreshTokens.get(refreshToken);
		} else {
			throw new Http.Status(400, "{\"error\":\"unsupported_grant_type\"}");
		}
		if (username == null) {
			throw new Http.Status(400, "{\"error\":\"invalid_grant\"}");
		}
		refreshTokens.put(refreshToken, username);
		String accessToken = UUID.randomUUID().toString();
		tokenUsers.put(accessToken, username);
		tokenExpiry.put(accessToken, System.currentTimeMillis() + tokenLifetime * 1000L);
		Map<String, Object> grant = new LinkedHashMap<>();
		grant.put("access_token", accessToken);
		grant.put("token_type", "bearer");
		grant.put("refresh_token", refreshToken);
		grant.put("expires_in", tokenLifetime);
		grant.put("scope", "read,write");
		http.sendJson(grant);
	}

	private void register(Http http) throws IOException {
		if (http.method.equals("POST")) {
			Map<String, String> form = http.form();
			String username = form.getOrDefault("username", "").trim();
			if (username.isEmpty() || form.getOrDefault("password", "").isEmpty() || users.containsKey(username)) {
				http.send(200, "text/html", page("That username is taken or the form is incomplete."));
				return;
			}
			addUser(username, form.get("password"), form.get("firstName"), form.get("lastName"), form.get("email"));
			http.redirect("https://scores.example/registered?username=" + Http.encode(username));
		} else {
			http.send(200, "text/html", page("<form method=\"post\" action=\"/register\">"
					+ "Username <input name=\"username\"> Password <input type=\"password\" name=\"password\">"
					+ " First name <input name=\"firstName\"> Last name <input name=\"lastName\">"
					+ " Email <input name=\"email\"> <input type=\"submit\" value=\"Register\"></form>"));
		}
	}

	private static String[] basicCredentials(Http http) {
		String header = http.header("Authorization");
		if (header == null || !header.startsWith("Basic ")) {
			return null;
		}
		String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = pair.indexOf(':');
		return colon < 0 ? null : new String[] { pair.substring(0, colon), pair.substring(colon + 1) };
	}

	private String bearerUser(Http http, boolean required) {
		String header = http.header("Authorization");
		if (header == null || !header.toLowerCase().startsWith("bearer ")) {
			if (required) {
				throw new Http.Status(401, "Authorization required");
			}
			return null;
		}
		String token = header.substring(7).trim();
		Long expiry = tokenExpiry.get(token);
		if (expiry == null || expiry < System.currentTimeMillis()) {
			throw new Http.Status(401, "Unknown or expired token");
		}
		return tokenUsers.get(token);
	}

	private static String page(String body) {
		return "<html><body>" + body + "</body></html>";
	}

	// API

	private Response api(Http http, String[] p, String user, boolean dryRun) throws IOException {
		String route = String.join("/", p);
		if (http.method.equals("POST")) {
			switch (route) {
			case "api/league/new":
				return newLeagues(http.json(Sport.class), dryRun);
			case "api/division/new":
				return newGroups(http.json(Sport.class), dryRun);
			case "api/team/new":
				return newTeams(http.json(Sport.class), dryRun);
			case "api/location/new":
				return newLocations(http.json(Sport.class), dryRun);
			case "api/loggedin/scoreboard/new":
				return newCompetitions(http.json(Sport.class), dryRun);
			}
			if (p.length == 5 && route.startsWith("api/loggedin/scoreboard/") && p[4].equals("update")) {
				return updateCompetition(Integer.parseInt(p[3]), http.form(), user, dryRun);
			}
		} else if (route.equals("api/leagues")) {
			List<League> views = new ArrayList<>();
			for (League league : leagues) {
				views.add(leagueView(league));
			}
			return sportResponse(views, null);
		} else if (route.equals("api/loggedin/user")) {
			return userResponse(users.get(user));
		} else if (route.equals("api/blog")) {
			return sportResponse(new ArrayList<League>(), new ArrayList<>(blog));
		} else if (route.equals("api/twitter")) {
			return sportResponse(new ArrayList<League>(), new ArrayList<>(twitterFeed));
		} else if (p.length == 3 && p[1].equals("user")) {
			for (User candidate : users.values()) {
				if (String.valueOf(candidate.getId()).equals(p[2])) {
					return userResponse(candidate);
				}
			}
			throw new Http.Status(404, "No user " + p[2]);
		} else if (p.length == 4 && p[1].equals("loggedin") && p[2].equals("scoreboard")) {
			return competitionResponse(findCompetition(Integer.parseInt(p[3])));
		} else if (p.length == 3 && p[2].equals("divisions")) {
			League league = findLeague(p[1]);
			League view = leagueView(league);
			for (Division group : league.getGroups()) {
				view.getGroups().add(groupView(group));
			}
			return sportResponse(Collections.singletonList(view), null);
		} else if (p.length == 3) {
			League league = findLeague(p[1]);
			Division group = findGroup(league, p[2]);
			Division view = groupView(group);
			view.getCompetitors().addAll(group.getCompetitors());
			view.getLocations().addAll(group.getLocations());
			for (Round round : group.getRounds()) {
				view.getRounds().add(roundView(round));
			}
			return groupResponse(league, view);
		} else if (p.length >= 4) {
			League league = findLeague(p[1]);
			Division group = findGroup(league, p[2]);
			String rest = String.join("/", java.util.Arrays.copyOfRange(p, 3, p.length));
			Division view = groupView(group);
			switch (rest) {
			case "scoreboard/rounds":
				for (Round round : group.getRounds()) {
					view.getRounds().add(roundView(round));
				}
				view.getRounds().sort(Comparator.comparing(Round::getMinDateTime));
				if ("desc".equals(http.query.get("sort"))) {
					Collections.reverse(view.getRounds());
				}
				return groupResponse(league, view);
			case "scoreboard":
				Round round = findRound(group, http.query.get("weekNumber"));
				Round roundView = roundView(round);
				roundView.getCompetitions().addAll(round.getCompetitions());
				view.getRounds().add(roundView);
				return groupResponse(league, view);
			case "standings/types":
				TreeSet<SeasonType> types = new TreeSet<>();
				for (Round each : group.getRounds()) {
					for (Competition game : each.getCompetitions()) {
						types.add(game.getGameType());
					}
				}
				view.setSeasonTypes(new ArrayList<>(types));
				return groupResponse(league, view);
			case "standings":
				view.setCompetitors(standings(group, SeasonType.valueOf(http.query.get("seasonType"))));
				return groupResponse(league, view);
			case "blog":
				view.setSocialStream(new ArrayList<>(group.getSocialStream()));
				return groupResponse(league, view);
			}
		}
		throw new Http.Status(404, "No such resource: " + http.method + " " + http.path);
	}

	private Response newLeagues(Sport sport, boolean dryRun) {
		List<League> created = new ArrayList<>();
		int id = nextId;
		for (League league : sport.getOrganizations()) {
			require(league.getName(), "name");
			require(league.getAbbreviation(), "abbreviation");
			for (League existing : leagues) {
				if (existing.getAbbreviation().equalsIgnoreCase(league.getAbbreviation())) {
					// Refused: a reply with no sports, which the app reads as a failed save.
					return new Response();
				}
			}
			league.setId(id++);
			league.setGroups(new ArrayList<Division>());
			created.add(league);
		}
		if (!dryRun) {
			nextId = id;
			leagues.addAll(created);
		}
		List<League> views = new ArrayList<>();
		for (League league : created) {
			views.add(leagueView(league));
		}
		return sportResponse(views, null);
	}

	/**
	 * A division that carries an id gets the season sent with it; any other is a new group, whose
	 * hash tag is its abbreviation unless one is sent.
	 */
	private Response newGroups(Sport sport, boolean dryRun) {
		League league = findLeague(firstLeague(sport).getId());
		List<Division> answered = new ArrayList<>();
		int id = nextId;
		for (Division group : firstLeague(sport).getGroups()) {
			require(group.getSeason() != null ? group.getSeason().getName() : null, "season");
			if (group.getId() != null) {
				Division existing = findGroup(league, group.getId());
				if (!dryRun) {
					existing.setSeason(group.getSeason());
				}
				Division view = groupView(existing);
				view.setSeason(group.getSeason());
				answered.add(view);
			} else {
				require(group.getName(), "name");
				require(group.getAbbreviation(), "abbreviation");
				require(group.getGroupType() != null ? group.getGroupType().name() : null, "groupType");
				group.setId(id++);
				if (group.getHashTag() == null) {
					group.setHashTag(group.getAbbreviation());
				}
				group.setRounds(new ArrayList<Round>());
				group.setCompetitors(new ArrayList<CompetitorInfo>());
				group.setLocations(new ArrayList<Location>());
				group.setSocialStream(new ArrayList<SocialStreamItem>());
				if (!dryRun) {
					league.getGroups().add(group);
				}
				answered.add(groupView(group));
			}
		}
		if (!dryRun) {
			nextId = id;
		}
		return groupResponse(league, answered.toArray(new Division[0]));
	}

	private Response newTeams(Sport sport, boolean dryRun) {
		League league = findLeague(firstLeague(sport).getId());
		Division sent = firstLeague(sport).getGroups().get(0);
		Division group = findGroup(league, sent.getId());
		Division view = groupView(group);
		int id = nextId;
		for (CompetitorInfo team : sent.getCompetitors()) {
			require(team.getName(), "name");
			team.setId(id++);
			team.setAbbreviation(abbreviate(team.getName()));
			view.getCompetitors().add(team);
		}
		if (!dryRun) {
			nextId = id;
			group.getCompetitors().addAll(view.getCompetitors());
		}
		return groupResponse(league, view);
	}

	private Response newLocations(Sport sport, boolean dryRun) {
		League league = findLeague(firstLeague(sport).getId());
		Division sent = firstLeague(sport).getGroups().get(0);
		Division group = findGroup(league, sent.getId());
		Division view = groupView(group);
		int id = nextId;
		for (Location location : sent.getLocations()) {
			require(location.getName(), "name");
			location.setId(id++);
			view.getLocations().add(location);
		}
		if (!dryRun) {
			nextId = id;
			group.getLocations().addAll(view.getLocations());
		}
		return groupResponse(league, view);
	}

	/**
	 * Teams and the location are resolved from their ids; a round the group lacks is made.
	 */
	private Response newCompetitions(Sport sport, boolean dryRun) {
		League league = findLeague(firstLeague(sport).getId());
		Division group = findGroup(league, firstLeague(sport).getGroups().get(0).getId());
		Round sent = firstLeague(sport).getGroups().get(0).getRounds().get(0);
		require(sent.getId(), "round id");
		Round round = null;
		for (Round candidate : group.getRounds()) {
			if (candidate.getId().equals(sent.getId())) {
				round = candidate;
			}
		}
		if (round == null) {
			round = new Round();
			round.setId(sent.getId());
			round.setName(roundName(sent.getId()));
		}
		Round answer = new Round();
		answer.setId(round.getId());
		answer.setName(round.getName());
		int id = nextId;
		for (Competition game : sent.getCompetitions()) {
			require(game.getDate() != null ? "date" : null, "date");
			require(game.getGameType() != null ? "gameType" : null, "gameType");
			for (Competitor competitor : game.getCompetitors()) {
				competitor.setCompetitorInfo(findTeam(group, competitor.getCompetitorInfo().getId()));
			}
			if (game.getLocation() != null) {
				game.setLocation(findLocation(group, game.getLocation().getId()));
			}
			game.setId(id++);
			Status status = new Status();
			status.setDetail("Scheduled");
			game.setStatus(status);
			answer.getCompetitions().add(game);
		}
		if (!dryRun) {
			nextId = id;
			if (!group.getRounds().contains(round)) {
				group.getRounds().add(round);
			}
			round.getCompetitions().addAll(answer.getCompetitions());
		}
		Round answerView = roundView(answer);
		answerView.getCompetitions().addAll(answer.getCompetitions());
		Division view = groupView(group);
		view.getRounds().add(answerView);
		return groupResponse(league, view);
	}

	/**
	 * Fields as CompetitionTemplate sends them: a field left out keeps its value; finalized true
	 * makes the game Final, anything else In progress. A comment is published on the blogs.
	 */
	private Response updateCompetition(int gameId, Map<String, String> form, String user, boolean dryRun) {
		Competition game = findCompetition(gameId);
		Competition target = dryRun ? copyOf(game) : game;
		for (Competitor competitor : target.getCompetitors()) {
			String score = form.get(competitor.getHomeAway() == HomeAway.HOME ? "homeTotalPointsScored" : "awayTotalPointsScored");
			if (score != null) {
				competitor.setScore(Integer.parseInt(score));
			}
		}
		if (form.containsKey("finalized")) {
			Status status = new Status();
			status.setDetail("true".equals(form.get("finalized")) ? "Final" : "In progress");
			target.setStatus(status);
		}
		UserTimestamp modified = new UserTimestamp();
		modified.setUsername(user);
		modified.setTimestamp(new DateTime());
		target.setLastModified(modified);
		String comment = form.get("comment");
		if (!dryRun && comment != null && !comment.isEmpty()) {
			BlogStreamItem item = new BlogStreamItem();
			item.setText(comment);
			blog.add(0, item);
			findGroupOf(game).getSocialStream().add(0, item);
		}
		return competitionResponse(target);
	}

	private List<CompetitorInfo> standings(Division group, SeasonType type) {
		Map<Integer, Record> records = new LinkedHashMap<>();
		for (CompetitorInfo team : group.getCompetitors()) {
			records.put(team.getId(), new Record());
		}
		for (Round round : group.getRounds()) {
			for (Competition game : round.getCompetitions()) {
				String detail = game.getStatus().getDetail();
				if ((type != SeasonType.TOTAL && type != game.getGameType())
						|| !("Final".equals(detail) || "Forfeit".equals(detail))) {
					continue;
				}
				List<Competitor> sides = new ArrayList<>(game.getCompetitors());
				for (int i = 0; i < sides.size(); i++) {
					Record record = records.get(sides.get(i).getCompetitorInfo().getId());
					int diff = sides.get(i).getScore() - sides.get(1 - i).getScore();
					if ("Forfeit".equals(detail) && diff < 0) {
						record.setForfeits(record.getForfeits() + 1);
					} else if (diff > 0) {
						record.setWins(record.getWins() + 1);
					} else if (diff < 0) {
						record.setLosses(record.getLosses() + 1);
					} else {
						record.setTies(record.getTies() + 1);
					}
				}
			}
		}
		List<CompetitorInfo> rows = new ArrayList<>();
		for (CompetitorInfo info : group.getCompetitors()) {
			Team team = (Team) info;
			Team row = new Team();
			row.setId(team.getId());
			row.setName(team.getName());
			row.setAbbreviation(team.getAbbreviation());
			row.setColor(team.getColor());
			row.setLogo(team.getLogo());
			Record record = records.get(team.getId());
			int played = record.getWins() + record.getLosses() + record.getTies() + record.getForfeits();
			record.setWeight(played == 0 ? 0 : (record.getWins() + record.getTies() / 2.0) / played);
			row.setRecord(record);
			rows.add(row);
		}
		rows.sort(Comparator.comparingDouble((CompetitorInfo row) -> -((Team) row).getRecord().getWeight())
				.thenComparingInt(row -> -((Team) row).getRecord().getWins()));
		return rows;
	}

	// LOOK-UPS AND VIEWS

	private static League firstLeague(Sport sport) {
		if (sport.getOrganizations() == null || sport.getOrganizations().isEmpty()) {
			throw new Http.Status(400, "No organization sent");
		}
		return sport.getOrganizations().get(0);
	}

	private static void require(String value, String field) {
		if (value == null || value.trim().isEmpty()) {
			throw new Http.Status(400, "Missing " + field);
		}
	}

	private League findLeague(Object key) {
		for (League league : leagues) {
			if (league.getAbbreviation().equals(key) || league.getId().equals(key)) {
				return league;
			}
		}
		throw new Http.Status(404, "No league " + key);
	}

	private static Division findGroup(League league, Object key) {
		for (Division group : league.getGroups()) {
			if (group.getAbbreviation().equals(key) || group.getId().equals(key)) {
				return group;
			}
		}
		throw new Http.Status(404, "No group " + key);
	}

	private League findLeagueOf(Division group) {
		for (League league : leagues) {
			if (league.getGroups().contains(group)) {
				return league;
			}
		}
		throw new Http.Status(404, "No league holds group " + group.getId());
	}

	private Division findGroupOf(Competition game) {
		for (League league : leagues) {
			for (Division group : league.getGroups()) {
				for (Round round : group.getRounds()) {
					if (round.getCompetitions().contains(game)) {
						return group;
					}
				}
			}
		}
		throw new Http.Status(404, "No group holds game " + game.getId());
	}

	private static Round findRound(Division group, String id) {
		for (Round round : group.getRounds()) {
			if (round.getId().equals(id)) {
				return round;
			}
		}
		throw new Http.Status(404, "No round " + id);
	}

	private static CompetitorInfo findTeam(Division group, Integer id) {
		for (CompetitorInfo team : group.getCompetitors()) {
			if (team.getId().equals(id)) {
				return team;
			}
		}
		throw new Http.Status(400, "No team " + id + " in group " + group.getAbbreviation());
	}

	private static Location findLocation(Division group, Integer id) {
		for (Location location : group.getLocations()) {
			if (location.getId().equals(id)) {
				return location;
			}
		}
		throw new Http.Status(400, "No location " + id + " in group " + group.getAbbreviation());
	}

	private Competition findCompetition(int id) {
		for (League league : leagues) {
			for (Division group : league.getGroups()) {
				for (Round round : group.getRounds()) {
					for (Competition game : round.getCompetitions()) {
						if (game.getId() == id) {
							return game;
						}
					}
				}
			}
		}
		throw new Http.Status(404, "No game " + id);
	}

	private Response competitionResponse(Competition game) {
		Division group = findGroupOf(game);
		for (Round round : group.getRounds()) {
			if (round.getCompetitions().contains(game)) {
				Round view = roundView(round);
				view.getCompetitions().add(game);
				Division groupView = groupView(group);
				groupView.getRounds().add(view);
				return groupResponse(findLeagueOf(group), groupView);
			}
		}
		throw new Http.Status(404, "No round holds game " + game.getId());
	}

	private static Competition copyOf(Competition game) {
		try {
			return Http.JSON.readValue(Http.JSON.writeValueAsBytes(game), Competition.class);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** "3" is "Week 3", "PP2" "Pool Play Round 2", "SE7" "Finals" ... "SE1" "Round of 128". */
	private static String roundName(String id) {
		if (id.startsWith("PP")) {
			return "Pool Play Round " + id.substring(2);
		}
		if (id.startsWith("SE")) {
			int index = Integer.parseInt(id.substring(2)) - 1;
			return index >= 0 && index < SINGLE_ELIMINATION.length ? SINGLE_ELIMINATION[index] : id;
		}
		return "Week " + id;
	}

	private static String abbreviate(String name) {
		StringBuilder initials = new StringBuilder();
		for (String word : name.trim().split("\\s+")) {
			initials.append(word.charAt(0));
		}
		String abbreviation = initials.length() > 1 ? initials.toString() : name.trim().substring(0, Math.min(3, name.trim().length()));
		return abbreviation.toUpperCase();
	}

	private static League leagueView(League league) {
		League view = new League();
		view.setId(league.getId());
		view.setName(league.getName());
		view.setAbbreviation(league.getAbbreviation());
		view.setLogo(league.getLogo());
		return view;
	}

	private static Division groupView(Division group) {
		Division view = new Division();
		view.setId(group.getId());
		view.setName(group.getName());
		view.setAbbreviation(group.getAbbreviation());
		view.setLogo(group.getLogo());
		view.setGroupType(group.getGroupType());
		view.setSeason(group.getSeason());
		view.setTimeZoneId(group.getTimeZoneId());
		view.setHashTag(group.getHashTag());
		view.setSeasonHashTag(group.getSeasonHashTag());
		return view;
	}

	/** A round with the dates of its earliest and latest games, without the games. */
	private static Round roundView(Round round) {
		Round view = new Round();
		view.setId(round.getId());
		view.setName(round.getName());
		for (Competition game : round.getCompetitions()) {
			if (view.getMinDateTime() == null || game.getDate().isBefore(view.getMinDateTime())) {
				view.setMinDateTime(game.getDate());
			}
			if (view.getMaxDateTime() == null || game.getDate().isAfter(view.getMaxDateTime())) {
				view.setMaxDateTime(game.getDate());
			}
		}
		return view;
	}

	private static Response groupResponse(League league, Division... groups) {
		League view = leagueView(league);
		Collections.addAll(view.getGroups(), groups);
		return sportResponse(Collections.singletonList(view), null);
	}

	private static Response sportResponse(List<League> organizations, List<SocialStreamItem> stream) {
		Sport sport = new Sport();
		sport.setId(1);
		sport.setOrganizations(new ArrayList<>(organizations));
		sport.setSocialStream(stream);
		Response response = new Response();
		response.setSports(Collections.singletonList(sport));
		return response;
	}

	private static Response userResponse(User user) {
		Response response = new Response();
		response.setUsers(Collections.singletonList(user));
		return response;
	}
}
