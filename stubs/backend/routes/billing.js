// Stub backend routes (plain in-memory stand-in for the app's backend): member orders (per member and
// across all clubs of the caller) and trainer billing (PDF templates, settings, hours preview from the
// stored diary dates, billing runs with a generated one-page PDF).
'use strict';

module.exports = (api) => {
  const { state, nextId, nowIso, httpError, requireAuth, requireClubRight, hasClubRight } = api;
  state.members = state.members || [];
  state.diaryDates = state.diaryDates || [];
  state.memberOrders = state.memberOrders || []; // {id, clubId, memberId, item, status, cost, ..., historyEntries}
  state.billingTemplates = state.billingTemplates || []; // {id, clubId, name, description, version, pdf}
  state.billingRuns = state.billingRuns || []; // {id, clubId, userId, templateId, status, ..., pdf}
  state.billingSettings = state.billingSettings || {}; // "userId:clubId" -> {lastHourlyRate, ...}

  const ORDER_STATUSES = ['requested', 'ordered', 'arrived', 'handed_over'];
  const amount = (v, dflt) => {
    if (v === undefined || v === null) return dflt;
    const n = Number(v);
    if (!Number.isFinite(n) || n < 0) throw httpError(400, 'Ungültiger Betrag.');
    return Math.round(n * 100) / 100;
  };

  // ------------------------------------------------------------------------------------------------
  // Member orders
  // ------------------------------------------------------------------------------------------------
  function orderJson(o) {
    const member = state.members.find((m) => m.id === o.memberId);
    const club = state.clubs.find((c) => c.id === o.clubId);
    return {
      ...o,
      openAmount: Math.max(0, Math.round((o.cost - o.paidAmount) * 100) / 100),
      member: member ? { firstName: member.firstName, lastName: member.lastName } : null,
      club: club ? { name: club.name } : null,
      historyEntries: [...o.historyEntries].reverse(),
    };
  }

  function addHistory(o) {
    o.historyEntries.push({
      id: nextId(), status: o.status, changedAt: nowIso(), cost: o.cost, paidAmount: o.paidAmount, budget: o.budget,
      paidConfirmed: o.paidConfirmed,
    });
  }

  function memberOf(req) {
    const m = state.members.find((x) => x.id === Number(req.params.memberId) && x.clubId === req.club.id);
    if (!m) throw httpError(404, 'Mitglied nicht gefunden');
    return m;
  }

  function applyOrder(o, b, creating) {
    const status = b.status ?? (creating ? 'requested' : o.status);
    if (!ORDER_STATUSES.includes(status)) throw httpError(400, `Unbekannter Status: ${status}`);
    const item = String(b.item ?? o.item ?? '').trim();
    if (!item) throw httpError(400, 'Artikel ist erforderlich.');
    Object.assign(o, {
      item,
      status,
      cost: amount(b.cost, creating ? 0 : o.cost),
      paidAmount: amount(b.paidAmount, creating ? 0 : o.paidAmount),
      budget: amount(b.budget, creating ? 0 : o.budget),
      paidConfirmed: b.paidConfirmed === undefined ? (creating ? false : o.paidConfirmed) : b.paidConfirmed === true,
      updatedAt: nowIso(),
    });
  }

  // Orders of every club where the caller may read members.
  api.get('/api/member-orders/global', requireAuth, (req) => ({
    success: true,
    orders: state.memberOrders
      .filter((o) => hasClubRight(req.user, o.clubId, 'members', 'read'))
      .map(orderJson),
  }));

  api.get('/api/member-orders/:clubId/:memberId', requireClubRight('members', 'read'), (req) => {
    const member = memberOf(req);
    return { success: true, orders: state.memberOrders.filter((o) => o.memberId === member.id).map(orderJson) };
  });

  api.post('/api/member-orders/:clubId/:memberId', requireClubRight('members', 'write'), (req) => {
    const member = memberOf(req);
    const now = nowIso();
    const o = {
      id: nextId(), clubId: req.club.id, memberId: member.id, orderDate: now.slice(0, 10), createdAt: now, historyEntries: [],
    };
    applyOrder(o, req.body, true);
    o.statusDate = now;
    addHistory(o);
    state.memberOrders.push(o);
    return { success: true, order: orderJson(o) };
  });

  api.patch('/api/member-orders/:clubId/:memberId/:orderId', requireClubRight('members', 'write'), (req) => {
    const member = memberOf(req);
    const o = state.memberOrders.find((x) => x.id === Number(req.params.orderId) && x.memberId === member.id);
    if (!o) throw httpError(404, 'Bestellung nicht gefunden');
    const before = JSON.stringify([o.status, o.cost, o.paidAmount, o.budget, o.paidConfirmed]);
    const oldStatus = o.status;
    applyOrder(o, req.body, false);
    if (o.status !== oldStatus) o.statusDate = nowIso();
    if (JSON.stringify([o.status, o.cost, o.paidAmount, o.budget, o.paidConfirmed]) !== before) addHistory(o);
    return { success: true, order: orderJson(o) };
  });

  // ------------------------------------------------------------------------------------------------
  // Billing
  // ------------------------------------------------------------------------------------------------
  const templateJson = ({ pdf, ...t }) => t;
  const runJson = ({ pdf, ...r }) => r;
  const MONTH = /^(\d{4})-(\d{2})$/;

  function monthRange(monthFrom, monthTo) {
    const a = MONTH.exec(String(monthFrom || ''));
    const b = MONTH.exec(String(monthTo || ''));
    if (!a || !b || Number(a[2]) < 1 || Number(a[2]) > 12 || Number(b[2]) < 1 || Number(b[2]) > 12) {
      throw httpError(400, 'Monat im Format JJJJ-MM angeben.');
    }
    const start = `${a[1]}-${a[2]}-01`;
    const lastDay = new Date(Date.UTC(Number(b[1]), Number(b[2]), 0)).getUTCDate();
    const end = `${b[1]}-${b[2]}-${String(lastDay).padStart(2, '0')}`;
    if (start > end) throw httpError(400, 'Der Startmonat liegt nach dem Endmonat.');
    return { start, end };
  }

  const minutes = (hhmm) => {
    const m = /^(\d{1,2}):(\d{2})/.exec(String(hhmm || ''));
    return m ? Number(m[1]) * 60 + Number(m[2]) : null;
  };

  // Diary dates of the club in the range that have both times and are not excluded from billing.
  function sessions(clubId, start, end) {
    return state.diaryDates
      .filter((d) => d.clubId === clubId && !d.excludeFromBilling && d.date >= start && d.date <= end)
      .map((d) => {
        const from = minutes(d.trainingStart);
        const to = minutes(d.trainingEnd);
        const durationHours = from !== null && to !== null && to > from ? Math.round(((to - from) / 60) * 100) / 100 : null;
        return { date: d.date, startTime: d.trainingStart ?? null, endTime: d.trainingEnd ?? null, durationHours };
      })
      .filter((s) => s.durationHours !== null)
      .sort((x, y) => x.date.localeCompare(y.date));
  }

  function clubOf(req, collection, id, what) {
    const row = collection.find((x) => x.id === Number(id));
    if (!row) throw httpError(404, `${what} nicht gefunden`);
    api.checkClubRight(req, row.clubId, 'members', 'write');
    return row;
  }

  api.get('/api/billing/templates/:clubId', requireClubRight('members', 'read'), (req) => ({
    success: true,
    templates: state.billingTemplates.filter((t) => t.clubId === req.club.id).map(templateJson),
  }));

  api.post('/api/billing/templates/:clubId', requireClubRight('members', 'write'), (req) => {
    const name = String(req.body.name || '').trim();
    if (!name) throw httpError(400, 'Name der Vorlage ist erforderlich.');
    const file = req.files && req.files.templatePdf;
    if (!file || !file.data || !file.data.slice(0, 5).toString('latin1').startsWith('%PDF')) {
      throw httpError(400, 'Bitte eine PDF-Datei hochladen.');
    }
    const version = state.billingTemplates.filter((t) => t.clubId === req.club.id && t.name === name).length + 1;
    const t = {
      id: nextId(), clubId: req.club.id, name, description: String(req.body.description || '').trim() || null, version,
      pdf: file.data, createdAt: nowIso(),
    };
    state.billingTemplates.push(t);
    return { success: true, template: templateJson(t) };
  });

  api.delete('/api/billing/templates/:templateId', requireAuth, (req) => {
    const t = clubOf(req, state.billingTemplates, req.params.templateId, 'Vorlage');
    state.billingTemplates = state.billingTemplates.filter((x) => x !== t);
    return { success: true };
  });

  api.get('/api/billing/settings/:clubId', requireClubRight('members', 'read'), (req) => ({
    success: true,
    settings: state.billingSettings[`${req.user.id}:${req.club.id}`] || null,
  }));

  api.get('/api/billing/hours-preview/:clubId', requireClubRight('members', 'read'), (req) => {
    const { start, end } = monthRange(req.query.monthFrom, req.query.monthTo);
    const list = sessions(req.club.id, start, end);
    const total = Math.round(list.reduce((sum, s) => sum + s.durationHours, 0) * 100) / 100;
    return { success: true, computedHoursTotal: total, sessions: list };
  });

  api.get('/api/billing/runs/:clubId', requireClubRight('members', 'read'), (req) => ({
    success: true,
    runs: state.billingRuns.filter((r) => r.clubId === req.club.id).map(runJson).reverse(),
  }));

  api.post('/api/billing/runs/:clubId', requireClubRight('members', 'write'), (req) => {
    const b = req.body;
    const template = state.billingTemplates.find((t) => t.id === Number(b.templateId) && t.clubId === req.club.id);
    if (!template) throw httpError(400, 'Vorlage nicht gefunden.');
    const { start, end } = monthRange(b.monthFrom, b.monthTo);
    const hourlyRate = Number(b.hourlyRate);
    if (!Number.isFinite(hourlyRate) || hourlyRate <= 0) throw httpError(400, 'Stundensatz muss größer als 0 sein.');
    const list = sessions(req.club.id, start, end);
    const omit = (flag, v) => (b[flag] === true ? null : v ?? null);
    const run = {
      id: nextId(),
      clubId: req.club.id,
      userId: req.user.id,
      templateId: template.id,
      status: 'draft',
      selfRecipientName: omit('omitSelfRecipientName', b.selfRecipientName),
      iban: omit('omitIban', b.iban),
      ibanWithoutCountry: b.ibanWithoutCountry === true,
      sessionLabel: omit('omitSessionLabel', b.sessionLabel),
      locationText: omit('omitLocationText', b.locationText),
      documentDate: omit('omitDocumentDate', b.documentDate),
      sameAccountCheckbox: b.sameAccountCheckbox === true,
      periodStart: start,
      periodEnd: end,
      hourlyRate,
      hours: Math.round(list.reduce((sum, s) => sum + s.durationHours, 0) * 100) / 100,
      sessionCount: list.length,
      createdAt: nowIso(),
      pdf: null,
    };
    state.billingRuns.push(run);
    state.billingSettings[`${req.user.id}:${req.club.id}`] = {
      lastHourlyRate: hourlyRate,
      lastSelfRecipientName: b.selfRecipientName ?? null,
      lastLocationText: b.locationText ?? null,
    };
    return { success: true, run: runJson(run) };
  });

  api.post('/api/billing/runs/:runId/generate', requireAuth, (req) => {
    const run = clubOf(req, state.billingRuns, req.params.runId, 'Lauf');
    const locale = String(req.body.locale || 'de-DE');
    const en = locale.startsWith('en');
    const money = (n) => (en ? n.toFixed(2) : n.toFixed(2).replace('.', ','));
    const lines = [
      en ? 'Trainer billing' : 'Trainerabrechnung',
      `${en ? 'Run' : 'Lauf'} #${run.id}`,
      `${en ? 'Period' : 'Zeitraum'}: ${run.periodStart} - ${run.periodEnd}`,
      `${en ? 'Name' : 'Name'}: ${run.selfRecipientName ?? '-'}`,
      `IBAN: ${run.iban ?? '-'}`,
      `${en ? 'Sessions' : 'Termine'}: ${run.sessionCount}`,
      `${en ? 'Hours' : 'Stunden'}: ${money(run.hours)}`,
      `${en ? 'Hourly rate' : 'Stundensatz'}: ${money(run.hourlyRate)} EUR`,
      `${en ? 'Total' : 'Summe'}: ${money(Math.round(run.hours * run.hourlyRate * 100) / 100)} EUR`,
      run.sessionLabel ? `${run.sessionLabel}` : '',
      [run.locationText, run.documentDate].filter(Boolean).join(', '),
    ].filter(Boolean);
    run.pdf = onePagePdf(lines);
    run.status = 'generated';
    return { success: true };
  });

  api.get('/api/billing/runs/:runId/download', requireAuth, (req, res) => {
    const run = clubOf(req, state.billingRuns, req.params.runId, 'Lauf');
    if (!run.pdf) throw httpError(409, 'Das PDF wurde noch nicht erzeugt.');
    res.bytes(run.pdf, 'application/pdf');
  });

  api.delete('/api/billing/runs/:runId', requireAuth, (req) => {
    const run = clubOf(req, state.billingRuns, req.params.runId, 'Lauf');
    if (!['generated', 'draft', 'error', 'cancelled'].includes(run.status)) {
      throw httpError(400, 'Dieser Lauf kann nicht gelöscht werden.');
    }
    state.billingRuns = state.billingRuns.filter((x) => x !== run);
    return { success: true };
  });
};

// A plain one-page A4 PDF with one line of Helvetica text per entry (Latin-1 text).
function onePagePdf(lines) {
  const esc = (s) => String(s).replace(/[^\x20-\xff]/g, '?').replace(/([\\()])/g, '\\$1');
  const text = lines.map((l, i) => `BT /F1 12 Tf 56 ${780 - i * 20} Td (${esc(l)}) Tj ET`).join('\n');
  const objects = [
    '<< /Type /Catalog /Pages 2 0 R >>',
    '<< /Type /Pages /Kids [3 0 R] /Count 1 >>',
    '<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>',
    '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>',
    `<< /Length ${Buffer.byteLength(text, 'latin1')} >>\nstream\n${text}\nendstream`,
  ];
  let out = '%PDF-1.4\n';
  const offsets = [];
  objects.forEach((o, i) => {
    offsets.push(Buffer.byteLength(out, 'latin1'));
    out += `${i + 1} 0 obj\n${o}\nendobj\n`;
  });
  const xref = Buffer.byteLength(out, 'latin1');
  out += `xref\n0 ${objects.length + 1}\n0000000000 65535 f \n`;
  out += offsets.map((o) => `${String(o).padStart(10, '0')} 00000 n \n`).join('');
  out += `trailer\n<< /Size ${objects.length + 1} /Root 1 0 R >>\nstartxref\n${xref}\n%%EOF\n`;
  return Buffer.from(out, 'latin1');
}
