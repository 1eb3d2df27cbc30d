// Stub backend routes (plain in-memory stand-in for the app's backend): training cancellations (days on which the
// recurring training does not take place), public and school holidays for the club calendar, and the club's
// training statistics computed from the diary dates, their participants, the members and the training groups.
//
// Shared state:
//   state.trainingCancellations {id, clubId, startDate, endDate, reason}   (ISO dates)
//   state.schoolHolidays        {id, clubId, name, startDate, endDate}      (filled through POST /__stub/school-holidays)
// Reads state.diaryDates / state.participants (diary.js), state.members (members.js), state.trainingGroups (settings.js).
'use strict';

module.exports = (api) => {
  const { state, nextId, httpError, requireAuth, requireClubRight, checkClubRight } = api;
  state.trainingCancellations = state.trainingCancellations || [];
  state.schoolHolidays = state.schoolHolidays || [];

  const isoRe = /^\d{4}-\d{2}-\d{2}$/;
  const validIso = (s) => isoRe.test(s) && !Number.isNaN(Date.parse(s));
  const overlapsYear = (start, end, year) => start <= `${year}-12-31` && end >= `${year}-01-01`;

  // ---- Training cancellations ------------------------------------------------------------------------------
  api.get('/api/training-cancellations/:clubId', requireClubRight('diary', 'read'), (req) => {
    const year = Number(req.query.year) || new Date().getFullYear();
    return state.trainingCancellations
      .filter((c) => c.clubId === req.club.id && overlapsYear(c.startDate, c.endDate, year))
      .sort((a, b) => a.startDate.localeCompare(b.startDate) || a.id - b.id)
      .map(({ clubId: _c, ...c }) => ({ ...c, date: c.startDate }));
  });

  // Creates a cancellation, or changes the reason of the one with the same range.
  api.post('/api/training-cancellations/:clubId', requireClubRight('diary', 'write'), (req) => {
    const b = req.body || {};
    const startDate = String(b.startDate || '').slice(0, 10);
    const endDate = String(b.endDate || b.startDate || '').slice(0, 10);
    if (!validIso(startDate) || !validIso(endDate)) throw httpError(400, 'Ungültiges Datum.');
    if (endDate < startDate) throw httpError(400, 'Das Enddatum liegt vor dem Startdatum.');
    const reason = b.reason === undefined || b.reason === null || String(b.reason).trim() === '' ? null : String(b.reason).trim();
    let c = state.trainingCancellations.find((x) => x.clubId === req.club.id && x.startDate === startDate && x.endDate === endDate);
    if (!c) {
      c = { id: nextId(), clubId: req.club.id, startDate, endDate, reason };
      state.trainingCancellations.push(c);
    } else {
      c.reason = reason;
    }
    const { clubId: _c, ...out } = c;
    return { ...out, date: c.startDate };
  });

  api.delete('/api/training-cancellations/:clubId/:id', requireClubRight('diary', 'write'), (req) => {
    const c = state.trainingCancellations.find((x) => x.clubId === req.club.id && x.id === Number(req.params.id));
    if (!c) throw httpError(404, 'Trainingsausfall nicht gefunden');
    state.trainingCancellations = state.trainingCancellations.filter((x) => x !== c);
    return { success: true };
  });

  // ---- Holidays ----------------------------------------------------------------------------------------------
  // Easter Sunday (Gregorian computus).
  function easter(year) {
    const a = year % 19;
    const b = Math.floor(year / 100);
    const c = year % 100;
    const d = Math.floor(b / 4);
    const e = b % 4;
    const f = Math.floor((b + 8) / 25);
    const g = Math.floor((b - f + 1) / 3);
    const h = (19 * a + b - d - g + 15) % 30;
    const i = Math.floor(c / 4);
    const k = c % 4;
    const l = (32 + 2 * e + 2 * i - h - k) % 7;
    const m = Math.floor((a + 11 * h + 22 * l) / 451);
    const month = Math.floor((h + l - 7 * m + 114) / 31);
    const day = ((h + l - 7 * m + 114) % 31) + 1;
    return new Date(Date.UTC(year, month - 1, day));
  }
  const iso = (d) => d.toISOString().slice(0, 10);
  const plusDays = (d, n) => new Date(d.getTime() + n * 86400000);

  // Nation-wide German public holidays of the year.
  function publicHolidays(year) {
    const e = easter(year);
    return [
      ['Neujahr', `${year}-01-01`],
      ['Karfreitag', iso(plusDays(e, -2))],
      ['Ostermontag', iso(plusDays(e, 1))],
      ['Tag der Arbeit', `${year}-05-01`],
      ['Christi Himmelfahrt', iso(plusDays(e, 39))],
      ['Pfingstmontag', iso(plusDays(e, 50))],
      ['Tag der Deutschen Einheit', `${year}-10-03`],
      ['1. Weihnachtstag', `${year}-12-25`],
      ['2. Weihnachtstag', `${year}-12-26`],
    ].map(([name, date]) => ({ id: `ph-${date}`, name, startDate: date, endDate: date }));
  }

  api.get('/api/calendar-holidays/:clubId', requireClubRight('diary', 'read'), (req) => {
    const year = Number(req.query.year) || new Date().getFullYear();
    return {
      holidays: publicHolidays(year),
      schoolHolidays: state.schoolHolidays
        .filter((h) => h.clubId === req.club.id && overlapsYear(h.startDate, h.endDate, year))
        .map((h) => ({ id: String(h.id), name: h.name, startDate: h.startDate, endDate: h.endDate })),
    };
  });

  // Stand-in only (tests): school holidays of the club's region, as a holiday feed would deliver them.
  api.post('/__stub/school-holidays', (req) => {
    requireAuth(req);
    const b = req.body || {};
    checkClubRight(req, b.clubId, 'settings', 'write');
    if (!validIso(b.startDate) || !validIso(b.endDate || b.startDate)) throw httpError(400, 'Ungültiges Datum.');
    const h = { id: nextId(), clubId: Number(b.clubId), name: String(b.name || 'Schulferien'), startDate: b.startDate, endDate: b.endDate || b.startDate };
    state.schoolHolidays.push(h);
    return h;
  });

  // ---- Training statistics (S3) ------------------------------------------------------------------------------
  api.get('/api/training-stats/:clubId', requireClubRight('statistics', 'read'), (req) => {
    const clubId = req.club.id;
    const today = new Date();
    const todayIso = iso(today);
    const from12 = iso(new Date(Date.UTC(today.getFullYear() - 1, today.getMonth(), today.getDate())));
    const from3 = iso(new Date(Date.UTC(today.getFullYear(), today.getMonth() - 3, today.getDate())));
    const dates = (state.diaryDates || [])
      .filter((d) => d.clubId === clubId && d.date <= todayIso)
      .sort((a, b) => b.date.localeCompare(a.date));
    const present = (p) => !p.attendanceStatus || p.attendanceStatus === 'present';
    const partsOf = (d) => (state.participants || []).filter((p) => p.diaryDateId === d.id && present(p));
    const trainingDays = dates.filter((d) => d.date >= from12).map((d) => {
      const parts = partsOf(d);
      return { id: d.id, date: d.date, participantCount: parts.length, participants: parts.map((p) => ({ id: p.memberId })) };
    });
    const trainingsCount12Months = trainingDays.length;
    const trainingsCount3Months = trainingDays.filter((d) => d.date >= from3).length;
    const groups = (state.trainingGroups || []).filter((g) => g.clubId === clubId);
    const members = (state.members || []).filter((m) => m.clubId === clubId && m.active !== false).map((m) => {
      const attended = dates.filter((d) => partsOf(d).some((p) => p.memberId === m.id)).map((d) => d.date);
      const p12 = attended.filter((d) => d >= from12).length;
      const last = attended[0] || null;
      const lastTs = last ? Date.parse(last) : 0;
      return {
        id: m.id,
        firstName: m.firstName || '',
        lastName: m.lastName || '',
        ttr: m.ttr ?? null,
        qttr: m.qttr ?? null,
        birthDate: m.birthDate ?? null,
        participation12Months: p12,
        participation3Months: attended.filter((d) => d >= from3).length,
        participationTotal: attended.length,
        participationRate12Months: trainingsCount12Months > 0 ? p12 / trainingsCount12Months : 0,
        lastTraining: last,
        lastTrainingTs: lastTs,
        notInTraining: p12 === 0,
        missedTrainingWeeks: last ? Math.floor((today.getTime() - lastTs) / (7 * 86400000)) : 0,
        trainingGroups: groups.filter((g) => (g.memberIds || []).includes(m.id)).map((g) => ({ id: g.id, name: g.name })),
      };
    });
    const totalParticipations = trainingDays.reduce((s, d) => s + d.participantCount, 0);
    return {
      members,
      trainingsCount12Months,
      trainingsCount3Months,
      trainingDays,
      overview: {
        totalParticipations,
        averagePerTraining: trainingsCount12Months > 0 ? totalParticipations / trainingsCount12Months : 0,
      },
    };
  });
};
