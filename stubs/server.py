#!/usr/bin/env python3
"""Working replacement for three servers the app talks to and that can't be had here:
- the app's data API (http://api.appvendor.example, paths /v1/...), as HTTPClient requests it;
- the Twitter REST API 1.1 as twitter4j 3.0.6 uses it: POST /oauth2/token (application-only auth)
  and GET /1.1/lists/statuses.json;
- the Ooyala Backlot API v2: GET /v2/assets with where, orderby, limit, include and status.
It serves what the JSON files under stubs/data hold. Answers are derived from those files at
start-up (scores, periods and play-by-play from one matches file, ladder from the finished
matches, dates from offsets to the start time); presence is counted while it runs.
Python 3 standard library only. Start: python3 stubs/server.py --port 8765 (0 picks a free port).
"""
import argparse
import base64
import email.utils
import hashlib
import json
import os
import re
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote_plus, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
START = int(time.time()) // 60 * 60  # every offset in the data counts from here
ONLINE_SECONDS = 120  # a presence submission counts a user as online for this long


def load(*path):
	with open(os.path.join(DATA, *path), encoding='utf-8') as f:
		return json.load(f)


def api_date(minutes):  # the models' "EEE, dd MMM yyyy HH:mm:ss zzz"
	return email.utils.formatdate(START + minutes * 60, usegmt=True)


def iso_date(hours):  # Backlot's dates
	return time.strftime('%Y-%m-%dT%H:%M:%SZ', time.gmtime(START + hours * 3600))


def twitter_date(minutes_ago):  # Twitter's "EEE MMM dd HH:mm:ss Z yyyy"
	return time.strftime('%a %b %d %H:%M:%S +0000 %Y', time.gmtime(START - minutes_ago * 60))


def score(goals, behinds):
	return [{'name': {'short': 'goal'}, 'value': goals}, {'name': {'short': 'point'}, 'value': behinds},
			{'name': {'short': 'total'}, 'value': goals * 6 + behinds}]


def table(headers, rows):  # TabularData: first entry the header row, then one entry a row
	return {'data': [{'row': {'col': headers}}] + [{'row': {'col': row}} for row in rows]}


class Competition:
	"""Everything one competition's data API answers, keyed by path."""

	def __init__(self, api):
		self.config = load(api, 'config.json')
		self.properties = load(api, 'properties.json')
		self.teams = {t['id']: t for t in load(api, 'teams.json')}
		source = load(api, 'matches.json')
		self.matches = sorted(source['matches'], key=lambda m: m['startOffsetMinutes'])
		self.venues, self.columns = source['venues'], source['statColumns']
		self.periods = [p['name']['short'] for p in self.properties['period']]
		self.ladder = self.build_ladder(load(api, 'ladder.json'))
		base = '/v1/%s/%d' % (api, self.config['season'])
		self.paths = {
			'/v1/%s.json' % api: self.config,
			'/v1/%s/properties.json' % api: self.properties,
			'/v1/%s/news.json' % api: [self.article(a) for a in load(api, 'news.json')],
			base + '/team.json': [{k: v for k, v in t.items() if k != 'players'} for t in self.teams.values()],
			base + '/match.json': [self.fixture(m) for m in self.matches],
			base + '/ladder.json': self.ladder,
		}
		for n in sorted({m['round'] for m in self.matches}):
			self.paths['%s/match/round-%d.json' % (base, n)] = [self.stats(m) for m in self.matches if m['round'] == n]
		for m in self.matches:
			self.paths['%s/match/match-%d.json' % (base, m['id'])] = [self.stats(m)]
			self.paths['%s/team/list/match-%d.json' % (base, m['id'])] = {'list': [
				{'team': {'id': t}, 'player': [self.player(p) for p in self.teams[t]['players']]} for t in (m['home'], m['away'])]}
			if 'playerStats' in m:
				self.paths['%s/stats/player/match-%d.json' % (base, m['id'])] = self.player_stats(m)
				self.paths['%s/stats/team/match-%d.json' % (base, m['id'])] = self.team_stats(m)
		for n, injured in load(api, 'injuries.json').items():
			by_team = {}
			for team, short, long, injury, back in injured:
				by_team.setdefault(team, []).append({'name': {'short': short, 'long': long}, 'injury': injury, 'estReturn': back})
			self.paths['%s/team/injury/round-%s.json' % (base, n)] = {'list': [{'team': {'id': t}, 'player': p} for t, p in by_team.items()]}

	def team_name(self, team_id):
		return {'id': team_id, 'name': self.teams[team_id]['name']}

	def player(self, p):
		number, short, long, position = p
		return {'number': int(number), 'name': {'short': short, 'long': long}, 'position': position}

	def find_player(self, team_id, number):
		return next(p for p in self.teams[team_id]['players'] if p[0] == number)

	def goals_behinds(self, m, team_id, period=None, number=None):
		events = [e for e in m.get('events', []) if e[2] == team_id and period in (None, e[0]) and number in (None, e[3])]
		goals = sum(1 for e in events if e[4] == 'GOAL')
		return goals, len(events) - goals

	def fixture(self, m):
		match = {'id': m['id'], 'round': {'number': m['round'], 'name': {'long': 'Round %d' % m['round'], 'short': 'R%d' % m['round']}},
				'gameDateTime': api_date(m['startOffsetMinutes']), 'status': m['status'], 'stadium': self.venues[m['venue']]}
		for side in ('home', 'away'):
			match[side + 'Team'] = dict(self.team_name(m[side]), result=score(*self.goals_behinds(m, m[side])))
		return match

	def stats(self, m):
		seconds = m.get('periodSeconds', [])
		result = {'id': m['id'], 'round': {'number': m['round']}, 'status': m['status'], 'gameDateTime': api_date(m['startOffsetMinutes']), 'event': []}
		for i, side in enumerate(('home', 'away')):
			team = m[side]
			h2h = m['h2h'] if i == 0 else [{'W': 'L', 'L': 'W'}.get(r, r) for r in m['h2h']]
			result[side + 'Team'] = {
				'id': team,
				'ladderPosition': {'value': self.positions.get(team)},
				'tipping': {'value': {'percentage': m['tipping'][i]}},
				'streak': {'win': {'value': self.form.get(team, [])}, 'h2h': {'value': h2h}},
				'period': [{'name': {'short': self.periods[p]}, 'seconds': s, 'complete': p < len(seconds) - 1 or m['status'] == 'post',
							'score': score(*self.goals_behinds(m, team, p + 1))} for p, s in enumerate(seconds)]}
			if 'odds' in m:
				result[side + 'Team']['betting'] = {'value': {'h2h': m['odds'][i]}}
		for period, second, team, number, kind in m.get('events', []):
			player = {}
			if number is not None:
				p = self.find_player(team, number)
				player = {'name': {'short': p[1], 'long': p[2]}}
			result['event'].append({'value': kind, 'team': self.team_name(team), 'player': player,
				'matchSeconds': sum(seconds[:period - 1]) + second,
				'period': {'id': period, 'name': {'short': self.periods[period - 1]}, 'seconds': second}})
		return result

	def stat_values(self, m, team, number, counts):  # kicks, handballs, disposals, marks, tackles, goals, behinds
		kicks, handballs, marks, tackles = counts
		goals, behinds = self.goals_behinds(m, team, number=number)
		return [float(v) for v in (kicks, handballs, kicks + handballs, marks, tackles, goals, behinds)]

	def player_stats(self, m):
		headers = [{'brief': '', 'short': 'Team', 'long': 'Team'}, {'brief': '', 'short': 'Player', 'long': 'Player'},
				{'brief': '#', 'short': 'No.', 'long': 'Number'}] + self.columns
		rows = []
		for team, counts in m['playerStats'].items():
			for p, c in zip(self.teams[int(team)]['players'], counts):
				rows.append([{'team': {'id': int(team)}}, {'player': {'name': {'short': p[1], 'long': p[2]}}}, p[0]]
						+ self.stat_values(m, int(team), p[0], c))
		return table(headers, rows)

	def team_stats(self, m):  # the players' stats summed by team
		headers = [{'brief': '', 'short': 'Team', 'long': 'Team'}, {'brief': '', 'short': 'Club', 'long': 'Club'}] + self.columns
		rows = []
		for team, counts in m['playerStats'].items():
			players = [self.stat_values(m, int(team), p[0], c) for p, c in zip(self.teams[int(team)]['players'], counts)]
			rows.append([{'team': {'id': int(team)}}, self.teams[int(team)]['name']['short']] + [sum(v) for v in zip(*players)])
		return table(headers, rows)

	def build_ladder(self, source):
		"""Ranks the teams on the finished matches: premiership points (4 a win, 2 a draw), then
		percentage (points for / points against * 100); grouped by division when the data has them."""
		teams = [t for t in self.teams.values() if t['active'] and not t['special']]
		rec = {t['id']: {'P': 0, 'W': 0, 'L': 0, 'D': 0, 'F': 0, 'A': 0, 'form': []} for t in teams}
		for m in self.matches:
			if m['status'] == 'post':
				totals = {m[s]: score(*self.goals_behinds(m, m[s]))[2]['value'] for s in ('home', 'away')}
				for team, other in ((m['home'], m['away']), (m['away'], m['home'])):
					r, f, a = rec[team], totals[team], totals[other]
					outcome = 'W' if f > a else 'L' if f < a else 'D'
					r['P'] += 1; r['F'] += f; r['A'] += a; r[outcome] += 1; r['form'].append(outcome)
		division = {t: d for d in source.get('divisions', []) for t in d['teams']}
		for r in rec.values():
			r['Pts'], r['pct'] = 4 * r['W'] + 2 * r['D'], round(100.0 * r['F'] / r['A'], 2) if r['A'] else 0.0
		order = sorted(rec, key=lambda t: (division[t]['id'] if t in division else 0, -rec[t]['Pts'], -rec[t]['pct'], self.teams[t]['name']['long']))
		self.positions = {t: i + 1 for i, t in enumerate(order)}
		self.form = {t: rec[t]['form'] for t in order}
		rows = []
		for t in order:
			r = rec[t]
			rows.append([str(self.positions[t]), {'team': {'id': t}}, self.teams[t]['name']['short']]
					+ [str(r[k]) for k in ('P', 'W', 'L', 'D', 'F', 'A')] + [r['pct'], str(r['Pts']), ','.join(r['form'])])
		ladder = table([{'brief': b, 'short': s, 'long': l} for b, s, l in source['columns']], rows)
		for row, t in zip(ladder['data'][1:], order):
			if t in division:
				row['row']['info'] = {'division': {'id': division[t]['id'], 'displayName': division[t]['displayName']}}
		ladder['finalists'] = source['finalists']
		return ladder

	def article(self, a):
		article = {k: v for k, v in a.items() if k != 'ageMinutes'}
		article['publishDateTime'] = api_date(-a['ageMinutes'])
		return article


COMPETITIONS = {api: Competition(api) for api in sorted(os.listdir(DATA)) if os.path.isdir(os.path.join(DATA, api)) and api != 'app-config'}
APP_CONFIGS = {name[:-5]: load('app-config', name) for name in os.listdir(os.path.join(DATA, 'app-config'))}
PRESENCE = {}  # (api, user) -> (time, match id or 0)
TOKENS = set()  # bearer tokens handed out by /oauth2/token
LOCK = threading.Lock()


def users_online(api, match_id=None):
	"""[{matchId: 0, onlineUsers: all online}, {matchId: m, onlineUsers: those whose last submission named m}, ...]"""
	now = time.time()
	with LOCK:
		live = [m for (a, _), (t, m) in PRESENCE.items() if a == api and now - t < ONLINE_SECONDS]
	counts = [{'matchId': 0, 'onlineUsers': len(live)}] + [{'matchId': m, 'onlineUsers': live.count(m)} for m in sorted(set(live) - {0})]
	return counts if match_id is None else next((c for c in counts if c['matchId'] == match_id), {'matchId': match_id, 'onlineUsers': 0})


# Twitter ----------------------------------------------------------------------

TWITTER = load('twitter.json')


def tweet_entities(text):
	"""Entities the way Twitter reports them: indices are [start, end) offsets into the text."""
	users = TWITTER['users']
	return {
		'hashtags': [{'text': m.group(1), 'indices': [m.start(), m.end()]} for m in re.finditer(r'#(\w+)', text)],
		'urls': [{'url': m.group(0), 'expanded_url': m.group(0), 'display_url': m.group(0).split('://', 1)[1], 'indices': [m.start(), m.end()]}
				for m in re.finditer(r'https?://\S+', text)],
		'user_mentions': [{'screen_name': m.group(1), 'name': users.get(m.group(1), {}).get('name', m.group(1)),
				'id': users.get(m.group(1), {}).get('id', -1), 'id_str': str(users.get(m.group(1), {}).get('id', -1)),
				'indices': [m.start(), m.end()]} for m in re.finditer(r'@(\w+)', text)],
	}


def twitter_user(screen_name):
	u = TWITTER['users'][screen_name]
	return {'id': u['id'], 'name': u['name'], 'screen_name': screen_name,
			'profile_image_url': 'http://img.appvendor.example/twitter/%s_normal.png' % screen_name}


def tweet(status, statuses):
	result = {'id': status['id'], 'id_str': str(status['id']), 'created_at': twitter_date(status['ageMinutes']), 'source': 'web',
			'truncated': False, 'favorited': False, 'retweeted': False, 'lang': 'en', 'user': twitter_user(status['user']),
			'retweet_count': status.get('retweet_count', 0), 'favorite_count': status.get('favorite_count', 0)}
	if 'retweetOf' in status:
		original = tweet(next(s for s in statuses if s['id'] == status['retweetOf']), statuses)
		result['retweeted_status'] = original
		result['retweet_count'] = original['retweet_count']
		result['text'] = 'RT @%s: %s' % (original['user']['screen_name'], original['text'])
	else:
		result['text'] = status['text']
	result['entities'] = tweet_entities(result['text'])
	return result


def list_statuses(query):
	owner_name = query.get('owner_screen_name', '').lower()
	for user_list in TWITTER['lists']:
		if user_list['slug'] == query.get('slug') and user_list['owner'].lower() == owner_name:
			newest_first = sorted(user_list['statuses'], key=lambda s: (s['ageMinutes'], -s['id']))
			statuses = [tweet(s, user_list['statuses']) for s in newest_first]
			if query.get('include_rts', '1') in ('0', 'false'):
				statuses = [s for s in statuses if 'retweeted_status' not in s]
			return statuses
	return None

# Backlot ----------------------------------------------------------------------


def backlot_asset(a):
	asset = {k: v for k, v in a.items() if k not in ('createdOffsetHours', 'windowHours', 'labels')}
	asset.update(asset_type='video', status='live', created_at=iso_date(a['createdOffsetHours']),
			time_restrictions={'start_date': iso_date(a['windowHours'][0]), 'end_date': iso_date(a['windowHours'][1])},
			labels=[{'name': n} for n in a['labels']])
	return asset


ASSETS = [backlot_asset(a) for a in load('assets.json')]


def field(asset, path):
	for key in path.split('.'):
		asset = asset.get(key) if isinstance(asset, dict) else None
	return asset


def where_matches(asset, where):
	"""Backlot's where: clauses joined by AND, each "labels INCLUDES 'x'" or "field<'v'" (also >, =, <=, >=)."""
	for clause in filter(None, re.split(r'\s+AND\s+', where.strip(), flags=re.I)):
		m = re.fullmatch(r"labels\s+INCLUDES\s+'(.*)'", clause, re.I)
		if m:
			if m.group(1) not in [label['name'] for label in asset['labels']]:
				return False
			continue
		m = re.fullmatch(r"([\w.]+)\s*(<=|>=|=|<|>)\s*'(.*)'", clause)
		if not m:
			raise ValueError('unsupported where clause: ' + clause)
		value, op, wanted = field(asset, m.group(1)), m.group(2), m.group(3)
		if value is None or not {'<': value < wanted, '>': value > wanted, '=': value == wanted,
				'<=': value <= wanted, '>=': value >= wanted}[op]:
			return False
	return True


def assets(query):
	items = [a for a in ASSETS if where_matches(a, query.get('where', ''))
			and query.get('status', a['status']).lower() == a['status'].lower()]
	if 'orderby' in query:
		key, *direction = re.split(r'[+ ]+', query['orderby'].strip())
		items.sort(key=lambda a: field(a, key) or '', reverse=direction[:1] == ['DESCENDING'])
	items = items[:int(query.get('limit', 500))]
	if 'labels' not in query.get('include', '').split(','):
		items = [{k: v for k, v in a.items() if k != 'labels'} for a in items]
	return {'items': items}


# HTTP -------------------------------------------------------------------------


class Handler(BaseHTTPRequestHandler):

	def answer(self, status, body):
		data = json.dumps(body).encode('utf-8')
		self.send_response(status)
		self.send_header('Content-Type', 'application/json; charset=utf-8')
		self.send_header('Content-Length', str(len(data)))
		self.end_headers()
		self.wfile.write(data)

	def not_found(self):
		self.answer(404, {'error': 'not found', 'path': self.path})

	def do_GET(self):
		url = urlsplit(self.path)
		path, query = url.path, {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
		if path.startswith('/1.1/'):
			return self.twitter(path, query)
		if path == '/v2/assets':
			try:
				return self.answer(200, assets(query))
			except ValueError as e:
				return self.answer(400, {'message': 'bad request: %s' % e})
		m = re.fullmatch(r'/v1/app-config/(\w+)', path)
		if m and m.group(1) in APP_CONFIGS:
			return self.answer(200, APP_CONFIGS[m.group(1)])
		m = re.fullmatch(r'/v1/(\w+)/(usersonline\.json|submission/useractivity/useronline(?:/match-(\d+))?)', path)
		if m and m.group(1) in COMPETITIONS:
			return self.presence(m.group(1), m.group(2), int(m.group(3) or 0))
		for competition in COMPETITIONS.values():
			if path in competition.paths:
				return self.answer(200, competition.paths[path])
		self.not_found()

	def presence(self, api, what, match_id):
		if what == 'usersonline.json':
			return self.answer(200, users_online(api))
		if match_id and not any(m['id'] == match_id for m in COMPETITIONS[api].matches):
			return self.not_found()
		# The app sends nothing that names the user, so its address and User-Agent stand for it.
		user = '%s %s' % (self.client_address[0], self.headers.get('User-Agent', ''))
		with LOCK:
			PRESENCE[(api, user)] = (time.time(), match_id)
		self.answer(200, users_online(api, match_id))

	def twitter(self, path, query):
		auth = self.headers.get('Authorization', '')
		if not (auth.startswith('Bearer ') and unquote_plus(auth[7:]) in TOKENS):
			return self.answer(401, {'errors': [{'code': 89, 'message': 'Invalid or expired token.'}]})
		statuses = list_statuses(query) if path == '/1.1/lists/statuses.json' else None
		if statuses is None:
			return self.answer(404, {'errors': [{'code': 34, 'message': 'Sorry, that page does not exist.'}]})
		self.answer(200, statuses)

	def do_POST(self):
		if urlsplit(self.path).path != '/oauth2/token':
			return self.not_found()
		body = self.rfile.read(int(self.headers.get('Content-Length', 0))).decode('utf-8')
		auth = self.headers.get('Authorization', '')
		try:
			key, secret = (unquote_plus(s) for s in base64.b64decode(auth[6:]).decode('utf-8').split(':', 1))
		except ValueError:
			key = secret = ''
		if not (auth.startswith('Basic ') and key and secret and parse_qs(body).get('grant_type') == ['client_credentials']):
			return self.answer(403, {'errors': [{'code': 99, 'label': 'authenticity_token_error', 'message': 'Unable to verify your credentials'}]})
		token = hashlib.sha256(('%s:%s' % (key, secret)).encode('utf-8')).hexdigest()
		with LOCK:
			TOKENS.add(token)
		self.answer(200, {'token_type': 'bearer', 'access_token': token})

	def log_message(self, format, *args):  # quiet: a test reading only stdout must not block on stderr
		pass


if __name__ == '__main__':
	parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
	parser.add_argument('--port', type=int, default=8765)
	server = ThreadingHTTPServer(('127.0.0.1', parser.parse_args().port), Handler)
	print('listening on http://127.0.0.1:%d' % server.server_address[1], flush=True)
	server.serve_forever()
